/*
 * Declares the login form's binding: the views that the form's code reads and writes, plus the
 * view model and presenter that drive them. The concrete subclass fills the view fields from the
 * mapped layout and implements the two setters. Each setter stores the object, marks a dirty bit
 * and schedules a rebind, so the views follow the new object on the next pass.
 */
package com.welsavik.amazon.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.amazon.link.dialog.AmazonLoginPresenter;
import app.amazon.link.dialog.AmazonLoginViewModel;

import com.welsavik.common.ui.widget.WebView;

public abstract class FragmentAmazonLoginBaseBinding extends ViewDataBinding {
  public final WebView webView;
  public final EditText captchaEditText;
  public final LinearLayout captchaLayout;
  public final EditText emailEditText;
  public final TextView learnMoreLink;
  public final Button signInButton;
  public final EditText passwordEditText;
  public final ImageView passwordToggle;
  public final EditText twoStepEditText;
  public final TextView twoStepHint;
  public final EditText verificationCodeEditText;
  public final TextView errorText;
  public final LinearLayout loadingSection;
  /**
   * Read by the binding pass and by the inverse text listeners; while it is null, those listeners
   * skip their writes and the pass writes placeholder values.
   */
  public AmazonLoginViewModel viewModel;
  /**
   * Supplies click handling; while it is null, every click branch in the concrete binding does
   * nothing.
   */
  public AmazonLoginPresenter presenter;

  public FragmentAmazonLoginBaseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WebView webView, EditText captchaEditText, TextView captchaInstruction,
      LinearLayout captchaLayout, EditText emailEditText, TextView learnMoreLink, Button signInButton,
      EditText passwordEditText, TextView secure, ImageView passwordToggle,
      EditText twoStepEditText, TextView twoStepHint, LinearLayout twoStepSection,
      EditText verificationCodeEditText, TextView errorText, LinearLayout loadingSection) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
    this.captchaEditText = captchaEditText;
    this.captchaLayout = captchaLayout;
    this.emailEditText = emailEditText;
    this.learnMoreLink = learnMoreLink;
    this.signInButton = signInButton;
    this.passwordEditText = passwordEditText;
    this.passwordToggle = passwordToggle;
    this.twoStepEditText = twoStepEditText;
    this.twoStepHint = twoStepHint;
    this.verificationCodeEditText = verificationCodeEditText;
    this.errorText = errorText;
    this.loadingSection = loadingSection;
  }

  /**
   * The concrete binding registers the view model for property-change callbacks, so a later change
   * to one of its fields refreshes only the views that depend on it.
   */
  public abstract void setViewModel(AmazonLoginViewModel viewModel);

  public abstract void setPresenter(AmazonLoginPresenter presenter);
}
