/*
 * Declares the base binding for the link-inbox layout. The button, e-mail field and scroll view
 * are fixed at construction. The view model and presenter sit in mutable fields and are set
 * through the two abstract setters, which FragmentLinkInboxBindingImpl implements along with the
 * rebinding logic.
 */
package com.welsavik.auth.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.auth.link.EmailInputState;

import com.welsavik.auth.LinkInboxPresenter;

public abstract class FragmentLinkInboxBinding extends ViewDataBinding {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    @NonNull
    public final Button linkButton;

    @NonNull
    public final AutoCompleteTextView emailInput;

    public EmailInputState mViewModel;
    public LinkInboxPresenter mPresenter;
    @NonNull
    public final ScrollView scrollView;

    /**
     * _localFieldCount is the number of observable slots passed on to ViewDataBinding, and the
     * implementation passes 1.
     */
    public FragmentLinkInboxBinding(Object _bindingComponent, View _root, int _localFieldCount, Button linkButton, AutoCompleteTextView emailInput, ScrollView scrollView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.linkButton = linkButton;
        this.emailInput = emailInput;
        this.scrollView = scrollView;
    }

    public abstract void setViewModel(@Nullable EmailInputState viewModel);

    public abstract void setPresenter(@Nullable LinkInboxPresenter presenter);
}
