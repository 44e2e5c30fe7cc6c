/*
 * Shows the login screen through data binding. It builds a LinkFormState with the email from the
 * arguments and a SignUpLoginPresenter that holds the controllers. The host activity must
 * implement OpenIdLoginController.LoginCallback, or the casts fail. The instance is retained, so
 * onCreateView points the presenter back at the current activity. onStart starts the third-party
 * login and registers the logged-in handler, onStop unregisters both, and onDestroy unregisters
 * the fragment and the OpenID controller and drops the presenter's links. A successful
 * LoggedInEvent is answered with a CLOSE_LOGIN view action that carries the login type and the
 * new-user flag.
 */
package com.welsavik.auth;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.auth.link.GoogleAuthController;
import app.auth.link.IntentFactory;
import app.auth.link.LinkFormState;
import app.auth.link.LoggedInEventHandler;
import app.auth.link.OpenIdLoginController;
import app.auth.link.SignUpLoginPresenter;
import app.di.AppDependencies;

import com.welsavik.BR;
import com.welsavik.auth.databinding.FragmentLoginBinding;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.network.controller.AbstractAuthController;


import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class LogInFragment extends Fragment implements SignUpEmailFragmentContract.View {

    @Inject
    public AppDependencies component;

    public LinkFormState loginModel;
    public SignUpLoginPresenter presenter;

    public FragmentLoginBinding binding;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Timber.tag("LoginFragment").v("onActivityResult, requestCode " + requestCode + ", resultCode " + resultCode);

        // The presenter gets the result first. super sees it only when the presenter returns
        // false.
        if (!presenter.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = IntentFactory.getComponent().dependenciesProvider.get();
        // Because the instance is retained, onCreate runs once and is not repeated on
        // configuration changes. That is why the activity links are set again in onCreateView.
        setRetainInstance(true);

        // analytics for the log in screen
        if (savedInstanceState == null) {
            component.getAmplitudeHelper().trackScreen("Log In");
        }

        final Bundle args = getArguments();
        // The email defaults to an empty string when there are no arguments or no key_email.
        String email = "";
        if (args != null) {
            email = args.getString("key_email", "");
        }

        // The form starts with masked password input and no suggestions. The debug view is VISIBLE
        // only when the component reports a debug build.
        loginModel = new LinkFormState(email, "",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                component.getApiBaseUrl(), component.isDebug() ? View.VISIBLE : View.GONE,
                component.getAppVersion(), 0);

        presenter = new SignUpLoginPresenter(
                this,
                component.getAuthController(),
                component.getMailboxController(),
                component.getDaoFactory(),
                component.getAmplitudeHelper(),
                component.getEventBus(),
                component.getGoogleClientId(),
                component.getApplicationId(),
                (OpenIdLoginController.LoginCallback) getActivity());

        component.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The instance is retained, so the presenter's links to the activity follow the new one.
        presenter.oauthLogin.callback = (OpenIdLoginController.LoginCallback) getActivity();
        presenter.loggedInHandler.activity = getActivity();
        // The binding is inflated with no parent. The returned root is attached by the fragment
        // framework.
        binding = FragmentLoginBinding.inflate(inflater, null, false);
        binding.setPresenter(presenter);
        binding.setViewModel(loginModel);
        binding.executePendingBindings();

        binding.logoImage.setImageDrawable(component.getPlaceholderDrawable());

        binding.signUpText.setPaintFlags(binding.signUpText.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        component.getEventBus().unregister(this);
        // The presenter is nulled at the end of this block, so it runs only once. The OpenID
        // controller is unregistered from its own bus before the reference to it is dropped.
        if (presenter != null) {
            presenter.thirdPartyLogin = null;
            presenter.loggedInHandler = null;
            OpenIdLoginController oauthLogin = presenter.oauthLogin;
            oauthLogin.eventBus.unregister(oauthLogin);
            presenter.oauthLogin = null;
            presenter.view = null;
            this.presenter = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AbstractAuthController.LoggedInEvent event) {

        // close the progress dialog
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);

        if (event.isSuccess()) {
            final AbstractAuthController.LoggedInEvent.Type type = event.getType();
            Bundle args = new Bundle();
            final ViewActionEvent e = new ViewActionEvent(ViewAction.CLOSE_LOGIN.name(), args);
            // The arguments are filled after the event object is built but before it is posted.
            args.putSerializable("key_login_type", event.getType());
            args.putBoolean("key_new_user", event.isFromSignUp());
            Timber.tag("LoginFragment").v("onSuccessfulLogin " + type);
            component.getEventBus().post(e);
        } else {
            Timber.tag("LoginFragment").v("failed LoggedInEvent");
        }
    }

    @Override
    public void onPause() {
        // clear the password before pausing
        loginModel.password = "";
        loginModel.notifyPropertyChanged(BR.password);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which unregisters both the third-party controller and the logged-in
        // handler from their buses.
        presenter.thirdPartyLogin.start();
        LoggedInEventHandler loggedInHandler = presenter.loggedInHandler;
        loggedInHandler.eventBus.register(loggedInHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAuthController thirdPartyLogin = presenter.thirdPartyLogin;
        thirdPartyLogin.eventBus.unregister(thirdPartyLogin);
        LoggedInEventHandler loggedInHandler = presenter.loggedInHandler;
        loggedInHandler.eventBus.unregister(loggedInHandler);
    }

    @Override
    public Fragment getFragment() {
        // Satisfies the view contract by handing the presenter this fragment.
        return this;
    }
}
