/*
 * Inflates the sign-up variant of the login layout through data binding and gives it the
 * superclass's presenter and view model. It also hands the layout's embedded web view to the
 * superclass as the captcha view.
 */
package com.welsavik.ui.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavik.amazon.databinding.FragmentSignupAmazonLoginBinding;

public class AmazonLoginFragment extends com.welsavik.amazon.ui.AmazonLoginFragment {
  public FragmentSignupAmazonLoginBinding binding;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = FragmentSignupAmazonLoginBinding.inflate(
        inflater,
        null,
        false);
    binding.setPresenter(getPresenter());
    binding.setViewModel(getMViewModel());
    // Applies the presenter and view model right away instead of on the next frame.
    binding.executePendingBindings();

    setCaptchaWebView(binding.loginBaseBinding.webView);
    return binding.getRoot();
  }
}
