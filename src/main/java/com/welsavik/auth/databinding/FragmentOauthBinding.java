/*
 * Holds the progress bar, top padding view and web view of the OAuth layout for subclasses to fill
 * in, and inflates that layout on request.
 */
package com.welsavik.auth.databinding;

import com.welsavik.auth.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.welsavik.common.ui.widget.WebView;

public abstract class FragmentOauthBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final ProgressBar progressBar;
    public final View topPadding;
    public final WebView webView;

    static {
        DEFAULT_VALUE = 0;
    }

    public FragmentOauthBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ProgressBar progressBar, View topPadding, WebView webView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.topPadding = topPadding;
        this.webView = webView;
    }

    /**
     * Inflates R.layout.fragment_oauth with no parent and without attaching it, so the caller adds
     * the root view itself.
     */
    public static FragmentOauthBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_oauth, null, false);
    }
}
