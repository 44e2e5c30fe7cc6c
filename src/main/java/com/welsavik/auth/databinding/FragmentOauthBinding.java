package com.welsavik.auth.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.welsavik.common.ui.widget.WebView;

/**
 * Holds the progress bar, top padding and web view. It declares no variable setters.
 */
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
}
