/*
 * Declares typed handles for the return item layout: a RecyclerView of items, a next Button, an
 * order number TextView, the included policy section as a LinearContainerBinding, and the
 * NestedScrollView.
 */
package com.welsavik.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.LinearContainerBinding;

public abstract class FragmentReturnItemBinding extends ViewDataBinding {
    public final RecyclerView itemList;
    public final Button next;
    public final TextView orderNumber;
    public final LinearContainerBinding viewReturnPolicy;
    public final NestedScrollView scrollView;

    /**
     * orderNumberRow is passed in, but only orderNumber is kept as a field.
     */
    public FragmentReturnItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView itemList
        , Button next
        , TextView orderNumber
        , LinearLayout orderNumberRow
        , LinearContainerBinding viewReturnPolicy
        , NestedScrollView scrollView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemList = itemList;
        this.next = next;
        this.orderNumber = orderNumber;
        this.viewReturnPolicy = viewReturnPolicy;
        this.scrollView = scrollView;
    }
    public static final int defaultIndex = 0;

}
