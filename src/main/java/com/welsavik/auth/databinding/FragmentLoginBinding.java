/*
 * Declares the binding for the login layout. Its button, input fields, logo and text views are
 * exposed as final fields. It holds a LinkFormState view model and a SignUpLoginPresenter, which a
 * subclass binds through the two abstract setters. The static inflate method lets DataBindingUtil
 * inflate R.layout.fragment_login and returns the binding generated for it.
 */
package com.welsavik.auth.databinding;

import android.view.ViewGroup;
import com.welsavik.auth.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.auth.link.LinkFormState;
import app.auth.link.SignUpLoginPresenter;

public abstract class FragmentLoginBinding extends ViewDataBinding {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    @NonNull
    public final TextView forgotText;

    public LinkFormState mViewModel;
    @NonNull
    public final Button loginButton;

    public SignUpLoginPresenter mPresenter;
    @NonNull
    public final EditText emailField;

    @NonNull
    public final EditText passwordField;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView signUpText;

    @NonNull
    public final TextView helpText;

    @NonNull
    public final TextView termsText;

    public FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, Button loginButton, EditText emailField, EditText passwordField, TextView forgotText, LinearLayout form, LinearLayout holder, ImageView logoImage, LinearLayout signUpContainer, TextView signUpText, TextView helpText, TextView termsText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loginButton = loginButton;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.forgotText = forgotText;
        this.logoImage = logoImage;
        this.signUpText = signUpText;
        this.helpText = helpText;
        this.termsText = termsText;
    }

    public abstract void setViewModel(@Nullable LinkFormState viewModel);

    public abstract void setPresenter(@Nullable SignUpLoginPresenter presenter);

    /**
     * attachToRoot decides whether the inflated view is added to root. The return type comes from
     * generic inference, so a layout bound to another binding class fails here with
     * ClassCastException.
     */
    public static FragmentLoginBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_login, root, attachToRoot);
    }
}
