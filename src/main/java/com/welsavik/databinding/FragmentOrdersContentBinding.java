/*
 * Exposes the orders content views: a FrameLayout root, two Buttons, a RecyclerView and a
 * RelativeLayout, each stored as a final field by the constructor. A subclass supplies these after
 * looking them up by id.
 */
package com.welsavik.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentOrdersContentBinding extends ViewDataBinding {
  @NonNull
  public final Button addOrderButton;

  @NonNull
  public final FrameLayout listFrame;

  @NonNull
  public final Button linkInboxButton;

  @NonNull
  public final RecyclerView orderList;

  @NonNull
  public final RelativeLayout noContentLayout;

  /**
   * Passes the component, root and observed-field count to ViewDataBinding before storing the
   * views.
   */
  public FragmentOrdersContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addOrderButton, FrameLayout listFrame, Button linkInboxButton, RecyclerView orderList,
      RelativeLayout noContentLayout, TextView text1, TextView text2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addOrderButton = addOrderButton;
    this.listFrame = listFrame;
    this.linkInboxButton = linkInboxButton;
    this.orderList = orderList;
    this.noContentLayout = noContentLayout;
  }
}
