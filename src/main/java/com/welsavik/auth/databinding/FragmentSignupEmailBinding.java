/*
 * Declares the email signup screen's view references, plus the presenter and view-model fields
 * that its implementation binds. Subclasses receive the nine views through the constructor. They
 * must implement the two setters, which are how callers hand over the presenter and the
 * SignUpEmailViewModel.
 */
package com.welsavik.auth.databinding;

import com.welsavik.auth.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.auth.link.SignUpEmailViewModel;
import app.auth.link.SignUpLoginPresenter;

public abstract class FragmentSignupEmailBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final Button createAccountButton;
    public final AutoCompleteTextView emailField;
    public final TextView titleText;
    public final TextView loginText;
    public final ImageView logoView;
    public final LinearLayout providerButtons;
    public final TextView dataPrivacyText;
    public final TextView supportText;
    public final TextView privacyText;
    /**
     * Read by the subclass during binding and at click time, and set through setPresenter and
     * setViewModel.
     */
    public SignUpLoginPresenter mPresenter;
    public SignUpEmailViewModel mViewModel;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Stores each view as passed; _localFieldCount tells the base class how many observable slots
     * the subclass uses.
     */
    public FragmentSignupEmailBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button createAccountButton, AutoCompleteTextView emailField, TextView titleText,
        TextView loginText, ImageView logoView, LinearLayout providerButtons, TextView dataPrivacyText,
        TextView supportText, TextView privacyText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.createAccountButton = createAccountButton;
        this.emailField = emailField;
        this.titleText = titleText;
        this.loginText = loginText;
        this.logoView = logoView;
        this.providerButtons = providerButtons;
        this.dataPrivacyText = dataPrivacyText;
        this.supportText = supportText;
        this.privacyText = privacyText;
    }
    public abstract void setPresenter(SignUpLoginPresenter Presenter);
    public abstract void setViewModel(SignUpEmailViewModel ViewModel);

    /**
     * Inflates R.layout.fragment_signup_email detached from any parent; the caller attaches the
     * root.
     */
    public static FragmentSignupEmailBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_signup_email, null, false);
    }
}
