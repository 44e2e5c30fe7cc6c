/*
 * Exposes the search result layout's FrameLayout container, RecyclerView list and RelativeLayout
 * as typed fields, which FragmentPurchasesSearchContentBindingImpl fills.
 */
package com.welsavik.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentPurchasesSearchContentBinding extends ViewDataBinding {
    public final FrameLayout container;
    public final RecyclerView list;
    public final RelativeLayout noContent;

    /**
     * The text1 view is accepted but not stored, so only three fields are reachable.
     */
    public FragmentPurchasesSearchContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container
        , RecyclerView list
        , RelativeLayout noContent
        , TextView text1
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.list = list;
        this.noContent = noContent;
    }
}
