/*
 * Declares what the login screen offers its presenter (loading, a URL, an error, a two-step code
 * prompt, opening the login page and dismissal) and the single skip callback.
 */
package com.welsavik.amazon.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Contract between the Amazon login screen and its presenter.
 */
public interface AmazonLoginFragmentContract {

  interface View {
    void showLoading();
    void showUrl(String url);
    void showError(String message);
    void showTwoStepCode();
    FragmentActivity getActivity();
    void openLoginPage();
    void dismiss();
    Fragment getFragment();
  }

  interface Presenter {
    void onSkipClicked(boolean isPiggyVisible);
  }
}
