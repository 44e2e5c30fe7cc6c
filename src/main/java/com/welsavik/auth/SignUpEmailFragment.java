/*
 * Runs the email step of sign up as a retained fragment that owns a SignUpLoginPresenter and a
 * SignUpEmailViewModel, both bound into a data-bound layout. onCreate builds the presenter from
 * the dependency component and registers the fragment on the event bus. Because the instance
 * outlives its activity, onCreateView repoints the presenter's activity links every time the view
 * is rebuilt. onStart starts the third-party login and registers the logged-in handler, onStop
 * unregisters both, and onDestroy cuts every presenter link. Results for request 12345 continue
 * sign up with the provider of the last pressed button, and a successful LoggedInEvent posts
 * CLOSE_SIGN_UP_EMAIL with the login details.
 */
package com.welsavik.auth;

import timber.log.Timber;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.auth.link.EmailAutoCompleteAdapter;
import app.auth.link.EmailEditorActionListener;
import app.auth.link.EmailSuggestionClickListener;
import app.auth.link.GoogleAuthController;
import app.auth.link.IntentFactory;
import app.auth.link.LoggedInEventHandler;
import app.auth.link.OpenIdLoginController;
import app.auth.link.SignUpEmailViewModel;
import app.auth.link.SignUpLoginPresenter;
import app.di.AppDependencies;
import com.welsavik.auth.databinding.FragmentSignupEmailBinding;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.network.controller.AbstractAuthController;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SignUpEmailFragment extends Fragment implements SignUpEmailFragmentContract.View {

    /**
     * Despite the annotation, this is assigned in onCreate from IntentFactory's component
     * provider, so it is only usable from onCreate onward.
     */
    @Inject
    public AppDependencies component;
    /**
     * Created in onCreate and nulled in onDestroy; onStart, onStop and the result handler
     * dereference it without checks, so they rely on running between those two calls.
     */
    public SignUpLoginPresenter presenter;
    public FragmentSignupEmailBinding binding;
    /**
     * Holds the typed email; it starts empty and is read again when sign up continues or a SLICE
     * login succeeds.
     */
    public SignUpEmailViewModel signUpState;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.tag("SignUpEmailFragment").v("onActivityResult, requestCode " + requestCode + ", resultCode " + resultCode);
        // Only request 12345 with RESULT_OK continues sign up here; any other request code is
        // offered to the presenter first.
        if (requestCode == 12345) {
            if (resultCode == Activity.RESULT_OK) {
                // Continue the sign up with the provider of the button that was pressed
                SignUpEmailFragmentContract.SignUpButton selectedButton = presenter.signUpButton;
                if (selectedButton == SignUpEmailFragmentContract.SignUpButton.CreateAccount) {
                    String email = signUpState.email.trim();
                    String domain = email.substring(email.indexOf('@') + 1);
                    presenter.chooseProvider(email, presenter.daoFactory.getProviderDao().findByDomain(domain));
                } else if (selectedButton == SignUpEmailFragmentContract.SignUpButton.Google) {
                    // The provider buttons pass an empty email together with a fixed ProviderDao
                    // provider, so no domain lookup happens for them.
                    presenter.daoFactory.getProviderDao();
                    presenter.chooseProvider("", ProviderDao.gmailProvider);
                } else if (selectedButton == SignUpEmailFragmentContract.SignUpButton.Yahoo) {
                    presenter.daoFactory.getProviderDao();
                    presenter.chooseProvider("", ProviderDao.yahooProvider);
                } else if (selectedButton == SignUpEmailFragmentContract.SignUpButton.Outlook) {
                    presenter.daoFactory.getProviderDao();
                    presenter.chooseProvider("", ProviderDao.outlookProvider);
                }
            }
        }
        else {
            // handleActivityResult returns true when the presenter consumed the result; only
            // unconsumed results reach the superclass.
            if (!presenter.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = IntentFactory.getComponent().dependenciesProvider.get();

        // Retaining the instance keeps the presenter and view model across configuration changes
        // while only the views are recreated.
        setRetainInstance(true);

        // The screen is tracked only on first creation, not when the fragment is restored from
        // saved state.
        if (savedInstanceState == null) {
            JSONObject eventDetails = new JSONObject();
            component.getAmplitudeHelper().trackScreen("Enter Email", eventDetails);

        }
        signUpState = new SignUpEmailViewModel("", component.getAppVersion(), 0);
        // The hosting activity is cast to LoginCallback, so an activity that does not implement it
        // makes this throw ClassCastException.
        presenter = new SignUpLoginPresenter(this
                , component.getAuthController()
                , component.getMailboxController()
                , component.getDaoFactory()
                , component.getAmplitudeHelper()
                , component.getEventBus()
                , component.getGoogleClientId()
                , 1
                , (OpenIdLoginController.LoginCallback) getActivity()
        );
        // Paired with the unregister in onDestroy, so LoggedInEvents reach this fragment for its
        // whole retained life.
        component.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is retained, so the presenter's links to the activity follow the new one.
        presenter.oauthLogin.callback = (OpenIdLoginController.LoginCallback) getActivity();
        presenter.loggedInHandler.activity = getActivity();
        binding = FragmentSignupEmailBinding.inflate(inflater);
        binding.setPresenter(presenter);
        binding.setViewModel(signUpState);
        binding.emailField.setAdapter(new EmailAutoCompleteAdapter(getActivity(), R.layout.account_item));
        binding.emailField.setOnItemClickListener(new EmailSuggestionClickListener(this));
        // The logo view is shown only for a logged-in user.
        binding.logoView.setVisibility(component.isLoggedIn() ? View.VISIBLE : View.GONE);
        binding.providerButtons.setVisibility(View.VISIBLE);
        //Press done button after entering an email
        binding.emailField.setOnEditorActionListener(new EmailEditorActionListener(this));

        TextView dataPrivacyText = binding.dataPrivacyText;
        // OR-ing UNDERLINE_TEXT_FLAG adds the underline and keeps the paint flags that are already
        // set.
        dataPrivacyText.setPaintFlags(dataPrivacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Runs the pending bindings at once, so the returned view already shows presenter and view
        // model state.
        binding.executePendingBindings();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.tag("SignUpEmailFragment").v("onDestroy");
        component.getEventBus().unregister(this);
        // The null check guards a second call; the OpenID controller unregisters itself from its
        // own bus before the presenter's links are cleared.
        if (presenter != null) {
            presenter.thirdPartyLogin = null;
            presenter.loggedInHandler = null;
            OpenIdLoginController openIdLoginController = presenter.oauthLogin;
            openIdLoginController.eventBus.unregister(openIdLoginController);
            presenter.oauthLogin = null;
            presenter.view = null;
            presenter = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AbstractAuthController.LoggedInEvent event) {
        // The progress dialog is dismissed whether the login succeeded or failed.
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);

        if (event.isSuccess()) {
            Timber.tag("SignUpEmailFragment").v("successful LoggedInEvent");
            AbstractAuthController.LoggedInEvent.Type loginType = event.getType();
            if (loginType == AbstractAuthController.LoggedInEvent.Type.GOOGLE) {
                component.reset();
            }
            Bundle args = new Bundle();
            // The event keeps a reference to args, so the values put below are still included when
            // it is posted.
            ViewActionEvent viewActionEvent = new ViewActionEvent(
                    ViewAction.CLOSE_SIGN_UP_EMAIL.name(), args);
            // Only SLICE logins carry the email, password and provider forward; every type gets
            // the new-user flag and the login type.
            if (loginType == AbstractAuthController.LoggedInEvent.Type.SLICE) {
                args.putString("key_email", signUpState.email);
                args.putString("key_password", presenter.password);
                args.putSerializable("key_provider", presenter.provider);
            }
            args.putBoolean("key_new_user", event.isFromSignUp());
            args.putSerializable("key_login_type", event.getType());
            component.getEventBus().post(viewActionEvent);
        } else {
            Timber.tag("SignUpEmailFragment").v("failed LoggedInEvent");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: the Google controller unregisters from its bus there and the
        // logged-in handler is registered here and unregistered there.
        presenter.thirdPartyLogin.start();
        LoggedInEventHandler loggedInEventHandler = presenter.loggedInHandler;
        loggedInEventHandler.eventBus.register(loggedInEventHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag("SignUpEmailFragment").v("onStop");
        GoogleAuthController googleAuthController = presenter.thirdPartyLogin;
        googleAuthController.eventBus.unregister(googleAuthController);
        LoggedInEventHandler loggedInEventHandler = presenter.loggedInHandler;
        loggedInEventHandler.eventBus.unregister(loggedInEventHandler);
    }

    @Override
    public Fragment getFragment() {
        // Returns this fragment for the presenter, which sees it only through the contract's View
        // interface.
        return this;
    }
}
