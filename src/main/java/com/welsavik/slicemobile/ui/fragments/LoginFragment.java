/*
 * Collects a username and password and enables the login button only while both fields hold
 * non-blank text. A click checks the lengths and connectivity, then hands the credentials to
 * LoginProgressActivity through intent extras. Any failed check shows an alert dialog instead of
 * starting anything. When d receives RESULT_OK, it opens either the new-login intent or the
 * default intent and then calls finish on j(). a_ prefills the last username, and f wipes the
 * password field.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.ui.activities.IntentFactory;
import com.welsavik.slicemobile.ui.activities.LoginProgressActivity;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.NetworkUtils;
import com.welsavik.slicemobile.utils.OpenIdLoginListener;
import com.welsavik.slicemobile.utils.TimeUtils;

/**
 * Fragment for logging in the user
 */
public class LoginFragment extends Fragment implements TextWatcher {
    /**
     * item holds the username EditText found in a, and items holds the password one.
     */
    EditText item;
    EditText items;
    private View rootView;
    private TextView forgotText;
    private Button loginButton;
    private Button signUpButton;

    /**
     * Enables login only when both trimmed texts are non-empty. For example, a password of "  "
     * trims to length 0 and keeps the button disabled. Returns early if either field is
     * unassigned.
     */
    private void updateLoginButton() {
        if (item == null || items == null)
            return;

        boolean isEnabled = (item.getText().toString().trim().length() != 0 &&
                items.getText().toString().trim().length() != 0);

        loginButton.setEnabled(isEnabled);
    }

    /**
     * Checks in a fixed order: username of at least 3 characters, then password of at least 6,
     * then a network connection. The first failure sets the message and focuses its field, so "ab"
     * is reported as a bad username even if the password is also short. These lengths count
     * characters without trimming.
     */
    private void attemptLogin() {
        String errorMessage = null;
        String username = item.getText().toString();
        char[] password = items.getText().toString().toCharArray();

        if (username.length() < 3) {
            errorMessage = c(R.string.error_user_not_valid);
            item.requestFocus();
        } else if (password.length < 6) {
            errorMessage = c(R.string.error_pass_not_valid);
            items.requestFocus();
        } else if (!NetworkUtils.isConnected()) {
            errorMessage = c(R.string.error_no_internet);
        }

        // On any failure, shows an alert with the message and an OK button, with no click
        // listener, and starts nothing.
        if (errorMessage != null) {
            Bundle params = new Bundle();
            params.putString("key_title", c(R.string.error_title));
            params.putString("key_message", errorMessage);
            params.putString("key_button_message", c(android.R.string.ok));
            DialogFragmentManager.showDialog(j(), DialogFragmentManager.SliceDialogFragment.ALERT, params, null);
        } else {
            // Sends the username as a String and the password as a char array, under the keys that
            // LoginProgressFragment.startAction reads.
            Bundle extras = new Bundle();
            extras.putString("key_username", username);
            extras.putCharArray("key_password", password);

            Intent intent = new Intent(SliceApplication.instance, LoginProgressActivity.class);
            intent.putExtras(extras);

            b(intent);

            // Clear Password
            TimeUtils.clear(password);
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LoginFragment() {
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.login_fragment, container, false);

        item = (EditText)rootView.findViewById(R.id.editTextUsername);
        // Both fields register this fragment as their TextWatcher, so every edit re-evaluates the
        // button state.
        item.addTextChangedListener(this);

        items = (EditText)rootView.findViewById(R.id.editTextPassword);
        items.addTextChangedListener(this);

        loginButton = (Button)rootView.findViewById(R.id.buttonLogIn);
        loginButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        signUpButton = (Button)rootView.findViewById(R.id.buttonSignUp);
        signUpButton.setOnClickListener(new SignUpClickListener(this));

        forgotText = (TextView)rootView.findViewById(R.id.textViewForgot);
        forgotText.setOnClickListener(new ForgotPasswordClickListener(this));

        // Configure the buttons for OpenId
        ImageButton yahooButton = (ImageButton) rootView.findViewById(R.id.buttonYahoo);
        // Both OpenID buttons use the same login URL template with the signup flag formatted as
        // "false". They differ in the provider id inside the URL and in the code passed to
        // OpenIdLoginListener, 1 or 2.
        yahooButton.setOnClickListener(new OpenIdLoginListener(j(),
                1,
                String.format("https://www.orders-app.example/unauth/openid?id=https://yahoo.com/&isSignup=%1s" +
                        "&isEmbedded=false&closeWin=true&agreed=true&authPerRequest=true&mc=0&client=a&version=1.0", "false"),
                "key_action_login"));

        ImageButton googleButton = (ImageButton) rootView.findViewById(R.id.buttonGoogle);
        googleButton.setOnClickListener(new OpenIdLoginListener(j(),
                2,
                String.format("https://www.orders-app.example/unauth/openid?id=https://www.google.com/accounts/o8/id&isSignup=%1s&" +
                        "isEmbedded=false&closeWin=true&agreed=true&authPerRequest=true&mc=0&client=a&version=1.0", "false"),
                "key_action_login"));

        View btnRefresh = rootView.findViewById(R.id.btnHeaderReferesh);
        btnRefresh.setVisibility(View.GONE);
        View btnSearch = rootView.findViewById(R.id.btnHeaderSearch);
        btnSearch.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public final void a_() {
        // Prefills the last username. Setting Typeface.DEFAULT after the password input type stops
        // the field from switching to the monospace face that TextView applies to password inputs.
        item.setText(AccountUtils.getLastUsername());
        items.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        items.setTypeface(Typeface.DEFAULT);

        super.a_();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs after each edit of either field and applies the same rule as updateLoginButton. The
     * null check covers calls made before both fields are assigned.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (item == null || items == null)
            return;

        boolean isEnabled = (item.getText().toString().trim().length() != 0 &&
                items.getText().toString().trim().length() != 0);

        loginButton.setEnabled(isEnabled);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void d(int resultCode) {
        // Acts only on RESULT_OK; any other code leaves the screen as it is. A new login resets
        // the user's last refresh and sync times to 0 and passes flags marking the user data as
        // updated and skipping the passcode check. Otherwise the default intent is used.
        if (resultCode == Activity.RESULT_OK) {
            if (SliceApplication.logoutHelper.getStatus().isNewLogin()) {
                AccountUtils.setLastRefreshTime(SliceApplication.logoutHelper.getUserId(), 0L);
                AccountUtils.setLastSyncTime(SliceApplication.logoutHelper.getUserId(), 0L);

                Bundle extras = new Bundle();

                extras.putBoolean("key_user_data_updated", true);
                extras.putBoolean("key_skip_passcode_check", true);

                a(IntentFactory.createIntent(extras));
            } else {
                a(IntentFactory.createDefaultIntent());
            }

            j().finish();
        }
    }

    @Override
    public final void f() {
        // Wipes the password text before calling super.f().
        items.setText("");
        super.f();
    }

}
