/*
 * Declares typed view handles for the purchases layout: a BetterViewAnimator, the included
 * FragmentPurchasesContentBinding and a SwipeRefreshLayout. Its inflate method builds an instance
 * from R.layout.fragment_purchases through DataBindingUtil.
 */
package com.welsavik.databinding;

import com.welsavik.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsavik.common.ui.widget.BetterViewAnimator;

public abstract class FragmentPurchasesBinding extends ViewDataBinding {
    public final BetterViewAnimator animator;
    public final FragmentPurchasesContentBinding content;
    public final SwipeRefreshLayout refreshLayout;

    /**
     * The constructor also receives error and progress views, but keeps only animator, content and
     * refreshLayout as fields.
     */
    public FragmentPurchasesBinding(Object _bindingComponent, View _root, int _localFieldCount
        , BetterViewAnimator animator
        , TextView error
        , FragmentPurchasesContentBinding content
        , ProgressBar progress
        , SwipeRefreshLayout refreshLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.animator = animator;
        this.content = content;
        this.refreshLayout = refreshLayout;
    }
    public static final int defaultIndex = 0;

    public static FragmentPurchasesBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller has to add the returned
        // root to a container itself.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_purchases, null, false);
    }
}
