/*
 * Links a mailbox by password in a retained fragment. onCreate reads the email, password, iCloud
 * flag and provider from its arguments, and onCreateView builds a layout whose title, hint, logo
 * and create-account button depend on the provider. A FragmentHolder presenter is shared by the
 * field watcher, the link-click listener and the visibility toggle. The outcome arrives as a
 * CreatedMailboxEvent on the event bus. Success posts CLOSE_SIGN_UP_PASSWORD and logs a Linked
 * Inbox event to Amplitude, Firebase and Branch; failure shows an error under the field and may
 * send iCloud users to the two-factor info screen.
 */
package com.welsavik.auth;

import timber.log.Timber;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.auth.link.FragmentHolder;
import app.auth.link.IntentFactory;
import app.auth.link.LinkMailboxClickListener;
import app.auth.link.PasswordVisibilityToggle;
import app.auth.link.RequiredFieldsWatcher;
import app.di.AppDependencies;
import com.welsavik.auth.databinding.FragmentSignupPasswordBinding;
import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.job.mailbox.CreateMailboxJob;

import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUpPasswordFragment extends Fragment implements FragmentHolder.LinkTarget {

    @Inject
    public AppDependencies component;
    public FragmentHolder presenter;
    public FragmentSignupPasswordBinding binding;
    /**
     * Incremented on every status-1 error for any provider, but read and reset only in the iCloud
     * branch without an app-specific password.
     */
    public int errorCount = 0;
    public String email;
    /**
     * May be null; it is forwarded unchanged in CLOSE_SIGN_UP_PASSWORD and masked in the log.
     */
    public String password;
    public boolean iCloudPasswordCreated;
    /**
     * onCreateView and the event handler call getKey and getName on it without checks, so the
     * arguments must carry a provider.
     */
    public Provider provider;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = IntentFactory.getComponent().dependenciesProvider.get();
        setRetainInstance(true);
        if (savedInstanceState == null) {
            component.getAmplitudeHelper().trackScreen("Enter Email Password");
        }
        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments Bundle.
        email = getArguments().getString("key_email");
        password = getArguments().getString("key_password");
        iCloudPasswordCreated = getArguments().getBoolean("key_icloud_password_created");
        provider = (Provider) getArguments().getSerializable("key_provider");
        // The password appears in the log only as "***" or "null", not as its value.
        Timber.tag("SignUpPasswordFragment")
                .v("mEmail " + email + ", mSlicePassword " + (password == null ? "null" : "***") + ", mICloudPasswordCreated " + iCloudPasswordCreated + ", mProvider " + provider);
        // The holder keeps a back reference to this fragment; onDestroy clears it.
        presenter = new FragmentHolder(this);
        component.getEventBus().register(this);
    }

    @Override
    public android.view.View onCreateView(final android.view.LayoutInflater inflater, final android.view.ViewGroup container
            , final Bundle savedInstanceState) {
        binding = FragmentSignupPasswordBinding.inflate(inflater);
        TextView titleText = binding.titleText;
        EditText passwordField = binding.passwordField;
        View createAccountButton = binding.createAccountButton;
        ImageView backIcon = binding.backIcon;
        // The font is loaded from assets each time the view is created; the asset path must exist
        // or createFromAsset fails.
        titleText.setTypeface(Typeface.createFromAsset(presenter.fragment.getActivity().getAssets(), "fonts/Aspira-Light.otf"));
        titleText.setText(String.format(presenter.fragment.getString(R.string.signup_password_text1), email));
        // Hidden by default; only the iCloud branch without an app-specific password shows it.
        createAccountButton.setVisibility(View.GONE);
        passwordField.setHint(String.format(presenter.fragment.getString(R.string.signup_password_text2), provider.getName()));
        passwordField.setText("");
        Timber.tag("SignUpEmailPasswordPresenter").v("onCreateView, mICloudPasswordCreated " + iCloudPasswordCreated);
        int logoResId;
        // Keys icloud, aol, comcast and cox must match exactly, any key containing "verizon" gets
        // the Verizon logo, and every other key leaves logoResId at 0.
        if (provider.getKey().equals("icloud")) {
            logoResId = R.drawable.logo_icloud;
            // When an app-specific password already exists, the texts switch to the welcome-back
            // title and a hint asking for that password.
            if (iCloudPasswordCreated) {
                createAccountButton.setVisibility(View.GONE);
                passwordField.setHint(presenter.fragment.getString(R.string.enter_app_specific_password));
                passwordField.setText("");
                titleText.setText(String.format(presenter.fragment.getString(R.string.welcome_back_icloud_email), email));
            } else {
                createAccountButton.setVisibility(View.VISIBLE);
            }
        } else if (provider.getKey().equals("aol")) {
            logoResId = R.drawable.logo_aol;
        } else if (provider.getKey().equals("comcast")) {
            logoResId = R.drawable.logo_comcast;
        } else if (provider.getKey().equals("cox")) {
            logoResId = R.drawable.logo_cox;
        } else if (provider.getKey().contains("verizon")) {
            logoResId = R.drawable.logo_verizon;
        } else {
            logoResId = 0;
        }
        if (logoResId != 0) {
            backIcon.setImageResource(logoResId);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when no logo
            // applies.
            backIcon.setVisibility(View.INVISIBLE);
        }
        EditText[] requiredFields = new EditText[]{binding.passwordField};
        // One watcher is attached to every required field, so nextButton reacts to changes in any
        // of them.
        RequiredFieldsWatcher watcher = new RequiredFieldsWatcher(presenter, requiredFields, binding.nextButton);
        for (EditText field : requiredFields) {
            field.addTextChangedListener(watcher);
        }
        binding.nextButton.setOnClickListener(new LinkMailboxClickListener(presenter, binding.passwordField, this));
        // This path sends only the email, while the repeated-error path below also puts the iCloud
        // provider in the payload.
        binding.createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                Bundle args = new Bundle();
                args.putString("key_email", email);
                ViewActionEvent event = new ViewActionEvent(
                        ViewAction.OPEN_ICLOUD_TWO_FACTOR_INFO.name(), args);
                component.getEventBus().post(event);
            }
        });

        binding.signupText.setOnClickListener(new PasswordVisibilityToggle(presenter, binding.signupText, binding.passwordField));
        // Both password toggle icons are shown only for a logged-in user.
        binding.toggleConfirmIcon.setVisibility(component.isLoggedIn() ? View.VISIBLE : View.GONE);
        binding.togglePasswordIcon.setVisibility(component.isLoggedIn() ? View.VISIBLE : View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        component.getEventBus().unregister(this);
        if (presenter != null) {
            // The holder's fragment link is cut so the presenter no longer references this
            // destroyed fragment.
            presenter.fragment = null;
            presenter = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateMailboxJob.CreatedMailboxEvent event) {
        Timber.tag("SignUpPasswordFragment").v("on PostMailboxJob.PostedMailboxEvent :" + event.isSuccess());
        // The progress dialog is dismissed for success and failure alike.
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
        if (event.isSuccess()) {
            component.reset();
            Bundle args = new Bundle();
            // args is filled after the event is built; the event holds the same Bundle, so the
            // email and password still go with it.
            ViewActionEvent viewActionEvent = new ViewActionEvent(
                    ViewAction.CLOSE_SIGN_UP_PASSWORD.name(), args);
            args.putString("key_email", email);
            args.putString("key_password", password);
            component.getEventBus().post(viewActionEvent);

            //Log event with amplitude
            AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
            properties.set("Type", "Manual");
            properties.set("External Id", component.getUserId());
            // event.getProvider() must be non-null here and in the failure branch, since getName
            // is called on it directly.
            properties.set("Mail Provider", event.getProvider().getName());
            component.getAmplitudeHelper().trackEventWithProperties("Linked Inbox", properties);
            //Log event with firebase
            HashMap<String, String> params = new HashMap<>();
            params.put("Type", "Manual");
            params.put("Mail_Provider", event.getProvider().getName());
            component.getFirebaseHelper().trackEvent("Link_Inbox", params);
            //Log event with Branch
            component.getBranchHelper().trackCompletedAction("Linked Inbox");
        } else {
            // Status code 1 is handled as a wrong password; any other code shows the error text
            // from the event as it is.
            int statusCode = event.getError().getCode();
            String errorMessage = event.getError().getError();
            Timber.tag("SignUpPasswordFragment").v("error linking mailbox " + errorMessage);
            if (statusCode == 1) {
                //password error
                errorCount++;
                if (provider.getKey().equals("icloud")) {
                    if (!iCloudPasswordCreated) {
                        // For iCloud without an app-specific password, the first wrong password
                        // makes errorCount 1 and shows error_icloud_password; the second makes it
                        // 2, resets it to 0 and opens the two-factor info screen.
                        if (errorCount > 1) {
                            errorCount = 0;
                            Bundle args = new Bundle();
                            args.putString("key_email", email);
                            args.putSerializable("key_provider", ProviderDao.icloudProvider);
                            component.getEventBus().post(new ViewActionEvent(
                                    ViewAction.OPEN_ICLOUD_TWO_FACTOR_INFO.name(), args));
                        } else {
                            showError(getString(R.string.error_icloud_password));
                        }
                    } else {
                        showError(getString(R.string.error_inbox_password));
                    }
                } else {
                    showError(getString(R.string.error_inbox_password));
                }
            } else {
                showError(errorMessage);
            }
            //Log event with amplitude
            AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
            properties.set("Type", "Manual");
            properties.set("External Id", component.getUserId());
            properties.set("Mail Provider", event.getProvider().getName());
            // The failure event adds the error message to the same properties that the success
            // event sends.
            properties.set("Message", errorMessage);
            component.getAmplitudeHelper().trackEventWithProperties("Link Inbox Failed", properties);
        }
    }

    /**
     * Clearing the field makes the user retype the password, and helpText is made visible to show
     * the message.
     */
    public final void showError(final String message) {
        binding.passwordField.setText("");
        binding.helpText.setText(message);
        binding.helpText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears and focuses the field, so a password typed before the fragment left
        // the screen is not kept.
        binding.passwordField.requestFocus();
        binding.passwordField.setText("");
    }
}
