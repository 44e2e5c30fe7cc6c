package com.welsavik.amazon.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.welsavik.amazon.ui.AmazonLoginPresenter;
import app.amazon.link.dialog.AmazonLoginViewModel;

/**
 * Base binding for the signup login layout, exposing the included base binding plus presenter and
 * view model variables.
 */
public abstract class FragmentSignupAmazonLoginBinding extends ViewDataBinding {
  public static final int defaultId;

  static {
    defaultId = 0;
  }

  /**
   * The subclass forwards presenter and view model into this included binding.
   */
  public final FragmentAmazonLoginBaseBinding loginBaseBinding;

  public AmazonLoginPresenter mPresenter;

  public AmazonLoginViewModel mViewModel;

  public FragmentSignupAmazonLoginBinding(Object bindingComponent, View root, int callbackId,
      FragmentAmazonLoginBaseBinding loginBaseBinding) {
    super(bindingComponent, root, callbackId);
    this.loginBaseBinding = loginBaseBinding;
  }

  public abstract void setPresenter(AmazonLoginPresenter presenter);

  public abstract void setViewModel(AmazonLoginViewModel viewModel);
}
