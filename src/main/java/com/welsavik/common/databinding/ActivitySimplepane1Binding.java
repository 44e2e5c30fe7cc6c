/*
 * Abstract data binding for the activity_simplepane1 layout, whose only field is the FrameLayout
 * rootContainer. All inflate overloads end in ViewDataBinding.inflateInternal with
 * R.layout.activity_simplepane1. Both bind overloads end in ViewDataBinding.bind with the same
 * layout id. The overloads that take no bindingComponent pass null, so the default component
 * applies.
 */
package com.welsavik.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welsavik.common.R;

public abstract class ActivitySimplepane1Binding extends ViewDataBinding {
    @NonNull
    public final FrameLayout rootContainer;

    /**
     * _localFieldCount goes straight to ViewDataBinding, and rootContainer is the view that the
     * subclass takes from its mapped bindings.
     */
    public ActivitySimplepane1Binding(Object _bindingComponent, View _root,
        int _localFieldCount, FrameLayout rootContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootContainer = rootContainer;
    }

    @NonNull
    public static ActivitySimplepane1Binding inflate(@NonNull LayoutInflater inflater) {
        // Resolves to the two-argument overload with a null component, so the view is inflated
        // with no parent and is not attached.
        return inflate(inflater, null);
    }

    @NonNull
    public static ActivitySimplepane1Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, null);
    }

    @NonNull
    @Deprecated
    public static ActivitySimplepane1Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // With no parent and attachToRoot false, the caller must add getRoot() to a view
        // hierarchy.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_simplepane1, null, false, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static ActivitySimplepane1Binding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // When attachToRoot is true, root must be non-null for the inflated view to be added to
        // it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_simplepane1, root, attachToRoot, bindingComponent);
    }

    public static ActivitySimplepane1Binding bind(@NonNull View view) {
        return bind(view, null);
    }

    @Deprecated
    public static ActivitySimplepane1Binding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The layout id tells the framework which binding to build for the view, and the result is
        // cast to this type.
        return (ActivitySimplepane1Binding)bind(bindingComponent, view, R.layout.activity_simplepane1);
    }
}
