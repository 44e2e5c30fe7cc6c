/*
 * Abstract binding for the signup login layout. It wraps an included base login layout and holds a
 * presenter and a view model as binding variables.
 */
package com.welsavik.amazon.databinding;

import android.view.ViewGroup;
import com.welsavik.amazon.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.amazon.link.dialog.AmazonLoginPresenter;
import app.amazon.link.dialog.AmazonLoginViewModel;

public abstract class FragmentSignupAmazonLoginBinding extends ViewDataBinding {
  public static final int defaultId;

  static {
    defaultId = 0;
  }

  /**
   * Binding of the included base layout; the subclass passes the presenter and the view model down
   * to it.
   */
  public final FragmentAmazonLoginBaseBinding loginBaseBinding;

  /**
   * Last values passed to setPresenter and setViewModel; the subclass reads them when it executes
   * bindings.
   */
  public AmazonLoginPresenter mPresenter;

  public AmazonLoginViewModel mViewModel;

  public FragmentSignupAmazonLoginBinding(Object bindingComponent, View root, int callbackId,
      FragmentAmazonLoginBaseBinding loginBaseBinding) {
    super(bindingComponent, root, callbackId);
    this.loginBaseBinding = loginBaseBinding;
  }

  public abstract void setPresenter(AmazonLoginPresenter presenter);

  public abstract void setViewModel(AmazonLoginViewModel viewModel);

    /**
     * Inflates fragment_signup_amazon_login through DataBindingUtil, which returns the concrete
     * binding for that layout; attachToRoot follows the usual LayoutInflater rules.
     */
    public static FragmentSignupAmazonLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_signup_amazon_login, root, attachToRoot);
    }
}
