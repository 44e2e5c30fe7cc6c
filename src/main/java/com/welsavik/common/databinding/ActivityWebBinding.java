/*
 * Abstract data binding for activity_web that holds the progress bar and the web view taken from
 * the inflated layout. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.activity_web. Both bind overloads go through ViewDataBinding.bind with the same id. The
 * overloads without a component pass null, so the default binding component is used.
 */
package com.welsavik.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welsavik.common.R;
import com.welsavik.common.ui.widget.WebView;

/**
 * Binding for R.layout.activity_web. progressBar and webView are the views with ids. webView is
 * com.welsavik.common.ui.widget.WebView, not android.webkit.WebView.
 */
public abstract class ActivityWebBinding extends ViewDataBinding {
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final WebView webView;

    /**
     * The subclass passes these views in after casting them out of its mapped bindings array.
     */
    public ActivityWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ProgressBar progressBar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @NonNull
    public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null component, so the layout is inflated with no parent and is not
        // attached.
        return inflate(inflater, null);
    }

    @NonNull
    public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Keeps the caller's parent and attach choice and passes a null component.
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // The result has no parent, so the caller must add getRoot() to a view hierarchy.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_web, null, false, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // When attachToRoot is true, the inflated layout is added to root, which must then be
        // non-null.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_web, root, attachToRoot, bindingComponent);
    }

    public static ActivityWebBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static ActivityWebBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The framework picks the binding for the view by the layout id, and the result is cast to
        // this type.
        return (ActivityWebBinding)bind(bindingComponent, view, R.layout.activity_web);
    }
}
