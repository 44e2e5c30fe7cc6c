/*
 * Declares the outer login screen's binding, which wraps the form binding as an included layout
 * and adds its own learn-more link. The concrete subclass forwards the view model and presenter
 * set here to the included form binding during each binding pass.
 */
package com.welsavik.amazon.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.amazon.link.dialog.AmazonLoginPresenter;
import app.amazon.link.dialog.AmazonLoginViewModel;

public abstract class FragmentAmazonLoginBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;
  public final FragmentAmazonLoginBaseBinding loginBaseBinding;
  /**
   * A separate link from the form binding's learnMoreLink, with its own click handling and a
   * visibility taken from the view model.
   */
  public final TextView learnMoreLink;
  public AmazonLoginViewModel viewModel;
  public AmazonLoginPresenter presenter;

  static {
    DEFAULT_VALUE = 0;
  }

  public FragmentAmazonLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentAmazonLoginBaseBinding loginBaseBinding, TextView learnMoreLink) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginBaseBinding = loginBaseBinding;
    this.learnMoreLink = learnMoreLink;
  }

  public abstract void setViewModel(AmazonLoginViewModel viewModel);

  public abstract void setPresenter(AmazonLoginPresenter presenter);
}
