/*
 * Holds typed handles to the purchases content layout: a FrameLayout container, a Button, a
 * RecyclerView list and a RelativeLayout.
 */
package com.welsavik.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentPurchasesContentBinding extends ViewDataBinding {
    public final FrameLayout container;
    public final Button button;
    public final RecyclerView list;
    public final RelativeLayout noContent;

    /**
     * Two TextViews are also passed in, but no fields are stored for them, so callers can reach
     * only the four fields above.
     */
    public FragmentPurchasesContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container
        , Button button
        , RecyclerView list
        , RelativeLayout noContent
        , TextView text1
        , TextView text2
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.button = button;
        this.list = list;
        this.noContent = noContent;
    }
}
