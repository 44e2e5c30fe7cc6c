package com.welsavik.amazon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.amazon.link.dialog.AmazonLoginPresenter;
import app.amazon.link.dialog.CaptchaExampleDialog;
import app.amazon.link.dialog.AmazonLoginViewModel;
import app.injection.ComponentHolder;

import com.welsavik.BR;
import com.welsavik.amazon.R;
import com.welsavik.amazon.databinding.FragmentAmazonLoginBinding;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.widget.WebView;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * The retailer sign-in form. The arguments may carry the prefilled email ("key_email"), the page
 * that opened the form ("key_page_source") and whether a stored account is being fixed
 * ("key_fix_amazon"); "key_show_skip" false hides the skip link. The sign-up flow shows a variant
 * of it (ui.splash.AmazonLoginFragment).
 */
public class AmazonLoginFragment extends Fragment implements AmazonLoginFragmentContract.View {

    @Inject
    public ComponentHolder.DependencyProvider dpProvider;

    public AmazonLoginPresenter presenter;
    public AmazonLoginViewModel mViewModel;
    public WebView captchaWebView;
    public FragmentAmazonLoginBinding binding;

    public AmazonLoginPresenter getPresenter() {
        return presenter;
    }

    public AmazonLoginViewModel getMViewModel() {
        return mViewModel;
    }

    public void setCaptchaWebView(WebView webView) {
        this.captchaWebView = webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentHolder.getComponent().inject(this);
        setRetainInstance(true);

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String email = args.getString("key_email", "");
        String source = args.getString("key_page_source");
        boolean fixAccount = args.getBoolean("key_fix_amazon", false);

        mViewModel = new AmazonLoginViewModel(email, "", 0, true, 0);
        mViewModel.learnMoreVisibility = args.getBoolean("key_show_skip", true) ? View.VISIBLE : View.GONE;
        presenter = new AmazonLoginPresenter(this, dpProvider.getUserId(), source, fixAccount, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_amazon_login, container, false);
        binding.setPresenter(getPresenter());
        binding.setViewModel(getMViewModel());
        binding.executePendingBindings();
        setCaptchaWebView(binding.loginBaseBinding.webView);
        return binding.getRoot();
    }

    /**
     * The captcha's instruction opens an example of how a captcha is answered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.captchaInstruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CaptchaExampleDialog(requireActivity()).show();
            }
        });
    }

    /**
     * 19543 is the result of the Smart Lock save resolution that SaveCredentialListener starts;
     * 19544 comes back to the hosts with it and ends the attempt the same way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.tag("AmazonLoginFragment").v("onActivityResult, requestCode " + requestCode
                + ", resultCode " + resultCode);
        if (requestCode == 19543 || requestCode == 19544) {
            presenter.isVerifying = false;
            presenter.dismissProgress();
            presenter.onLoginFailed(resultCode == Activity.RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The account is linked and stored: the host closes the form.
     */
    @Override
    public void showLoading() {
        dpProvider.getEventBus().post(new ViewActionEvent(ViewAction.CLOSE_AMAZON_LOGIN.name()));
    }

    /**
     * The retailer asks to verify the sign-in with a code: the code section is shown and the page
     * that asked for it is loaded in the page view.
     */
    @Override
    public void showUrl(String url) {
        mViewModel.verifyIdentityVisibility = View.VISIBLE;
        mViewModel.notifyPropertyChanged(BR.verifyIdentityVisibility);
        mViewModel.updateValidity();
        if (captchaWebView != null) {
            captchaWebView.loadUrl(url);
        }
    }

    /**
     * The retailer asks for a captcha: its section is shown with the picture from the given
     * address.
     */
    @Override
    public void showError(String captchaImageUrl) {
        mViewModel.captchaVisibility = View.VISIBLE;
        mViewModel.notifyPropertyChanged(BR.captchaVisibility);
        mViewModel.updateValidity();
        if (captchaWebView != null && captchaImageUrl != null) {
            captchaWebView.loadUrl(captchaImageUrl);
        }
    }

    /**
     * The account signs in with two-step verification: the field for its code is shown, and the
     * next sign-in sends the code with the credentials.
     */
    @Override
    public void showTwoStepCode() {
        mViewModel.twoStepVisibility = View.VISIBLE;
        mViewModel.notifyPropertyChanged(BR.twoStepVisibility);
        mViewModel.updateValidity();
    }

    /**
     * Back to the plain email and password form.
     */
    @Override
    public void openLoginPage() {
        mViewModel.captchaVisibility = View.GONE;
        mViewModel.notifyPropertyChanged(BR.captchaVisibility);
        mViewModel.verifyIdentityVisibility = View.GONE;
        mViewModel.notifyPropertyChanged(BR.verifyIdentityVisibility);
        mViewModel.twoStepVisibility = View.GONE;
        mViewModel.notifyPropertyChanged(BR.twoStepVisibility);
    }

    @Override
    public void dismiss() {
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
