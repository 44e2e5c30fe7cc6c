/*
 * Declares typed handles for the purchase search layout: a BetterViewAnimator and the included
 * FragmentPurchasesSearchContentBinding. Its inflate method builds an instance from
 * R.layout.fragment_purchases_search through DataBindingUtil.
 */
package com.welsavik.databinding;

import com.welsavik.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.welsavik.common.ui.widget.BetterViewAnimator;

public abstract class FragmentPurchasesSearchBinding extends ViewDataBinding {
    public final BetterViewAnimator animator;
    public final FragmentPurchasesSearchContentBinding content;

    /**
     * The constructor also receives error and progress views, but keeps no fields for them.
     */
    public FragmentPurchasesSearchBinding(Object _bindingComponent, View _root, int _localFieldCount
        , BetterViewAnimator animator
        , TextView error
        , FragmentPurchasesSearchContentBinding content
        , ProgressBar progress
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.animator = animator;
        this.content = content;
    }
    public static final int defaultIndex = 0;

    public static FragmentPurchasesSearchBinding inflate(LayoutInflater inflater) {
        // Passes no parent and false for attach, so the returned root stays detached until the
        // caller adds it.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_purchases_search, null, false);
    }
}
