/*
 * Holds the view references for the signup password layout and inflates it. It declares no
 * bindable variables or setters, so subclasses only supply the views.
 */
package com.welsavik.auth.databinding;

import com.welsavik.auth.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentSignupPasswordBinding extends ViewDataBinding {
    /**
     * Fixed at zero by the static block below.
     */
    public static final int DEFAULT_VALUE;
    public final Button nextButton;
    public final ImageView togglePasswordIcon;
    public final ImageView toggleConfirmIcon;
    public final Button createAccountButton;
    public final TextView titleText;
    public final ImageView backIcon;
    public final EditText passwordField;
    public final TextView helpText;
    public final TextView signupText;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Stores each named view in its matching final field after the base constructor records the
     * local field count.
     */
    public FragmentSignupPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button nextButton, ImageView togglePasswordIcon, ImageView toggleConfirmIcon,
        Button createAccountButton, TextView titleText, ImageView backIcon, EditText passwordField,
        TextView helpText, View dividerLine, TextView signupText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nextButton = nextButton;
        this.togglePasswordIcon = togglePasswordIcon;
        this.toggleConfirmIcon = toggleConfirmIcon;
        this.createAccountButton = createAccountButton;
        this.titleText = titleText;
        this.backIcon = backIcon;
        this.passwordField = passwordField;
        this.helpText = helpText;
        this.signupText = signupText;
    }

    /**
     * Inflates R.layout.fragment_signup_password without a parent and unattached, so the caller
     * must add the returned binding's root to its own hierarchy.
     */
    public static FragmentSignupPasswordBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_signup_password, null, false);
    }
}
