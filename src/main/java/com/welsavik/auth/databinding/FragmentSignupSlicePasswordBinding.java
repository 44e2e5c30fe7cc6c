/*
 * Declares the seven views of the slice password layout that carry ids as final fields, which the
 * generated subclass fills once through the constructor. The static inflate creates the binding
 * through DataBindingUtil.
 */
package com.welsavik.auth.databinding;

import com.welsavik.auth.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentSignupSlicePasswordBinding extends ViewDataBinding {
    public static final int NONE = 0;
    public final android.widget.Button button;
    public final android.widget.ImageView graphicCoins;
    public final android.widget.ImageView graphicMoney;
    public final android.widget.TextView hi;
    public final android.widget.ImageView logo;
    public final android.widget.EditText password;
    public final android.widget.TextView togglePassword;

    /**
     * Subclasses must pass the views in this parameter order; localFieldCount is the number of
     * observed fields the binding tracks.
     */
    public FragmentSignupSlicePasswordBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.Button button
        , android.widget.ImageView graphicCoins
        , android.widget.ImageView graphicMoney
        , android.widget.TextView hi
        , android.widget.ImageView logo
        , android.widget.EditText password
        , android.widget.TextView togglePassword
        ) {
        super(bindingComponent, root, localFieldCount);
        this.button = button;
        this.graphicCoins = graphicCoins;
        this.graphicMoney = graphicMoney;
        this.hi = hi;
        this.logo = logo;
        this.password = password;
        this.togglePassword = togglePassword;
    }

    public static FragmentSignupSlicePasswordBinding inflate(LayoutInflater inflater) {
        // A null parent and false attach leave adding the root view to the caller.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_signup_slice_password, null, false);
    }
}
