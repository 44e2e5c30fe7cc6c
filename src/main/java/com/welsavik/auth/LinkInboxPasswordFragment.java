/*
 * Collects the password for one mailbox, given its email and provider in the fragment arguments,
 * and either creates the mailbox or updates its stored password, depending on the action argument.
 * A click on the link button shows a progress dialog and hands the password to the mailbox
 * controller. The result comes back later as a bus event, which the two onEvent handlers take on
 * the main thread. On success they post LinkedInboxEvent, call logout and, for creation, record
 * analytics. On failure they show an error, and iCloud has extra handling for repeated bad
 * passwords. The fragment is registered on the bus from onCreate to onDestroy.
 */
package com.welsavik.auth;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.auth.link.IntentFactory;
import app.auth.link.LinkInboxPasswordWatcher;
import app.di.AppDependencies;

import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.job.mailbox.CreateMailboxJob;
import com.welsavik.network.job.mailbox.UpdateMailboxPasswordJob;


import java.util.HashMap;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LinkInboxPasswordFragment extends Fragment {

    public EditText passwordInput;
    @Inject
    public AppDependencies component;
    public Button linkButton;
    public Button twoFactorButton;
    public View secureAndSaveView;
    public TextView passwordError;

    /**
     * The next five fields are copied from the arguments in onCreateView and then read by the
     * click listeners and both result handlers.
     */
    public String email;
    public Provider provider;
    public String action;
    /**
     * Raised on every failure with error code 1, whatever the provider. Only the iCloud branch
     * without a created app password reads it, and that branch sets it back to 0 once it passes 1.
     */
    public int errorCount = 0;
    public boolean icloudPasswordCreated;

    /**
     * Clears the text before setting the sanitized message, then makes the error view visible,
     * because the link click hides it.
     */
    public final void showError(String message) {
        passwordError.setText("");
        passwordError.setText(Utilities.sanitizeResponseError(message));
        passwordError.setVisibility(View.VISIBLE);
    }

    /**
     * Posted on the bus after a mailbox is linked or its password is updated, carrying the email
     * that was entered here.
     */
    public static class LinkedInboxEvent {
        public String email;
        public LinkedInboxEvent(String email) {
            this.email = email;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = IntentFactory.getComponent().dependenciesProvider.get();
        // Registering here and unregistering in onDestroy keeps the fragment subscribed for its
        // whole lifetime, including while it is paused.
        component.getEventBus().register(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.fragment_link_inbox_password, container, false);
        passwordInput = view.findViewById(R.id.password);
        linkButton = view.findViewById(R.id.button);
        passwordError = view.findViewById(R.id.password_error);
        twoFactorButton = view.findViewById(R.id.have2factor);
        secureAndSaveView = view.findViewById(R.id.secure_and_save);

        // getArguments() must not be null, and key_provider must hold a Provider, because
        // provider.getName() is called a few lines below. A missing key_icloud_password_created
        // reads as false.
        email = getArguments().getString("key_email");
        provider = (Provider) getArguments().getSerializable("key_provider");
        action = getArguments().getString("key_action");
        icloudPasswordCreated = getArguments().getBoolean("key_icloud_password_created");

        final TextView text = view.findViewById(R.id.text);
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Aspira-Light.otf");
        text.setTypeface(typeface);
        text.setText(String.format(getString(R.string.signup_password_text1), email));
        passwordInput.setHint(String.format(getString(R.string.signup_password_text2), provider.getName()));

        // A logo id of 0 means no logo. The defaults hide the two-factor button and show the
        // secure-and-save view, and only iCloud without a created password reverses them.
        int providerLogoResId = 0;
        twoFactorButton.setVisibility(View.GONE);
        secureAndSaveView.setVisibility(View.VISIBLE);
        // Keys are matched exactly, except Verizon, where any key containing "verizon" matches.
        if (provider.getKey().equals("icloud")) {
            providerLogoResId = R.drawable.logo_icloud;
            // With an app password already created, the screen asks for the app-specific password
            // and shows the welcome-back text instead of the generic prompt.
            if (icloudPasswordCreated) {
                twoFactorButton.setVisibility(View.GONE);
                secureAndSaveView.setVisibility(View.VISIBLE);
                passwordInput.setHint(getString(R.string.enter_app_specific_password));
                text.setText(String.format(getString(R.string.welcome_back_icloud_email), email));
            } else {
                twoFactorButton.setVisibility(View.VISIBLE);
                secureAndSaveView.setVisibility(View.GONE);
            }
        } else if (provider.getKey().equals("aol")) {
            providerLogoResId = R.drawable.logo_aol;
        } else if (provider.getKey().equals("comcast")) {
            providerLogoResId = R.drawable.logo_comcast;
        } else if (provider.getKey().equals("cox")) {
            providerLogoResId = R.drawable.logo_cox;
        } else if (provider.getKey().contains("verizon")) {
            providerLogoResId = R.drawable.logo_verizon;
        }

        // With no known logo the view is made INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        if (providerLogoResId != 0) {
            ((ImageView) view.findViewById(R.id.logo)).setImageResource(providerLogoResId);
        } else {
            view.findViewById(R.id.logo).setVisibility(View.INVISIBLE);
        }


        Timber.tag("LinkInboxPasswordFragment").v("provider " + provider.getName() + ", action " + action);

        passwordInput.addTextChangedListener(new LinkInboxPasswordWatcher(this));
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any earlier error so that only the result of this attempt is shown.
                passwordError.setVisibility(View.GONE);

                final Bundle args = new Bundle();
                args.putString("key_message",
                        getString(R.string.linking_inbox_wait));
                // The dialog is shown only when one is not already up, so repeated taps do not
                // stack progress dialogs. Both result handlers dismiss it.
                if (!DialogFragmentManager.isDialogShowing(
                        getActivity(), DialogFragmentManager.DialogType.PROGRESS)) {
                    DialogFragmentManager.showDialogFragment(
                            getActivity(), DialogFragmentManager.DialogType.PROGRESS, args);
                }
                final String password = passwordInput.getText().toString();

                Timber.tag("LinkInboxPasswordFragment").v("link mailbox " + provider.getKey() +
                        ", email " + email +
                        ", mAction " + action);

                // The looked-up mailbox is used only on the edit path. Creation works from the
                // provider, the email and the password alone.
                final Mailbox mailbox = component.getDaoFactory().getMailboxDao().findByEmail(email);
                // The constant goes first, so a null action is safe. Any action other than
                // ACTION_EDIT, null included, creates a new mailbox.
                if ("ACTION_EDIT".equals(action)) {
                    component.getMailboxController()
                            .updateMailboxPassword(mailbox, password);
                } else {
                    component.getMailboxController()
                            .createMailbox(provider, email, password);
                }
            }
        });

        twoFactorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putString("key_email", email);
                component.getDaoFactory().getProviderDao();
                // The static ProviderDao.icloudProvider is sent, not this fragment's provider
                // field.
                data.putSerializable("key_provider", ProviderDao.icloudProvider);
                // Asks the host, through a view action on the bus, to open the iCloud two-factor
                // information screen.
                component.getEventBus().post(new ViewActionEvent(
                        ViewAction.OPEN_ICLOUD_TWO_FACTOR_INFO.name(), data));
            }
        });

        final TextView togglePassword = view.findViewById(R.id.toggle_password);
        togglePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The state is read from the toggle's own label. While it reads "show", the field
                // switches to plain text without suggestions. Otherwise it goes back to masked
                // password input.
                if (togglePassword.getText().equals(getString(R.string.show_password))) {
                    togglePassword.setText(R.string.hide_password);
                    passwordInput.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                } else {
                    togglePassword.setText(R.string.show_password);
                    passwordInput.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        return view;
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();

        // request focus on the password field and clear it
        passwordInput.requestFocus();
        // The field is cleared on every resume, so a password typed earlier is gone when the user
        // comes back to this screen.
        passwordInput.setText("");

        // The keyboard opens automatically only when editing an existing mailbox's password.
        if ("ACTION_EDIT".equals(action)) {
            UIHelper.showKeyboard(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        component.getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateMailboxJob.CreatedMailboxEvent event) {

        // Dismissing the progress dialog comes first, so it closes on success and on failure
        // alike.
        Timber.tag("LinkInboxPasswordFragment").v("on PostMailboxJob.PostedMailboxEvent :" + event.isSuccess());
        // close the progress dialog
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
        if (event.isSuccess()) {

            final Mailbox mailbox = component.getDaoFactory().getMailboxDao().findByEmail(email);
            // The stored mailbox is marked with status code 200 and saved only if one exists for
            // this email.
            if (mailbox != null) {
                final Mailbox.Status status = new Mailbox.Status();
                status.setCode(200);
                mailbox.setStatus(status);
                component.getDaoFactory().getMailboxDao().saveMailbox(mailbox);
            }

            // The success event is posted before logout() is called.
            component.getEventBus().post(new LinkedInboxEvent(email));

            component.logout();

            // analytics
            final AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
            eventProperties.set("Type", "Manual");
            eventProperties.set("External Id", component.getUserId());
            // The provider name for analytics comes from the event, not from this fragment's
            // provider field.
            eventProperties.set("Mail Provider", event.getProvider().getName());
            component.getAmplitudeHelper().trackEventWithProperties("Linked Inbox", eventProperties);

            HashMap<String, String> firebaseLinkProperties = new HashMap<String, String>();
            firebaseLinkProperties.put("Type", "Manual");
            firebaseLinkProperties.put("Mail_Provider", event.getProvider().getName());
            component.getFirebaseHelper().trackEvent("Link_Inbox", firebaseLinkProperties);

            // analytics branch
            component.getBranchHelper().trackCompletedAction("Linked Inbox");

        } else {
            // set the error and log it
            String error = getString(R.string.error_linking_inbox);
            // If the event carries no error, errorCode stays 0 and the generic error_linking_inbox
            // text is shown.
            int errorCode = 0;
            if (event.getError() != null) {
                errorCode = event.getError().getCode();
                error = event.getError().getError();
                Timber.tag("LinkInboxPasswordFragment").v("error linking mailbox " + error);
            }

            // if error code == 1, then the password was bad and we want to update the error field
            if (errorCode == 1) {
                errorCount += 1;

                // special case for iCloud
                if (provider.getKey().equals("icloud")) {
                    if (!icloudPasswordCreated) {
                        if (errorCount > 1) {
                            errorCount = 0;
                            // after repeated failures, open the iCloud two-factor info screen
                            Bundle data = new Bundle();
                            data.putString("key_email", email);
                            component.getDaoFactory().getProviderDao();
                            data.putSerializable("key_provider", ProviderDao.icloudProvider);
                            component.getEventBus().post(new ViewActionEvent(
                                    ViewAction.OPEN_ICLOUD_TWO_FACTOR_INFO.name(), data));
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
                // Failures with any other code show the error text from the event, which showError
                // sanitizes.
                showError(error);
            }

            // analytics
            final AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
            properties.set("Type", "Manual");
            properties.set("External Id", component.getUserId());
            properties.set("Mail Provider", event.getProvider().getName());
            // The message sent is either the default string or the error text from the event.
            properties.set("Message", error);
            component.getAmplitudeHelper()
                    .trackEventWithProperties("Link Inbox Failed", properties);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateMailboxPasswordJob.UpdatedMailboxPasswordEvent event) {

        Timber.tag("LinkInboxPasswordFragment").v("on UpdateMailboxPasswordJob.UpdatedMailboxPasswordEvent :" + event.isSuccess());
        // close the progress dialog
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
        // if we posted successfully, continue
        if (event.isSuccess()) {
            component.getEventBus().post(new LinkedInboxEvent(email));

            component.logout();

            // close the keyboard before popping the backstack
            UIHelper.hideKeyboard(getActivity(), passwordInput.getWindowToken());
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

        } else {
            // set the error
            String error = getString(R.string.error_inbox_password);
            // special case for iCloud
            if (provider.getKey().equals("icloud") && !icloudPasswordCreated) {
                error = getString(R.string.error_icloud_password);
            }
            showError(error);
        }
    }
}
