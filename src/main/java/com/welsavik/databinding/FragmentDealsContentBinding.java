/*
 * Exposes the views of the deals content layout: a FrameLayout root, a LinearLayout, two
 * RecyclerViews and a RelativeLayout. A subclass constructor supplies them after looking them up
 * by id. These five are kept as final fields so callers can reach them directly.
 */
package com.welsavik.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentDealsContentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout dealsFrame;

  @NonNull
  public final LinearLayout merchantListLayout;

  @NonNull
  public final RecyclerView merchantList;

  @NonNull
  public final RelativeLayout noContentLayout;

  @NonNull
  public final RecyclerView productList;

  /**
   * Hands the component, root and count of observed local fields to ViewDataBinding, then stores
   * the views.
   */
  public FragmentDealsContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout dealsFrame, LinearLayout merchantListLayout, RecyclerView merchantList,
      RelativeLayout noContentLayout, RecyclerView productList, TextView text1, TextView text2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dealsFrame = dealsFrame;
    this.merchantListLayout = merchantListLayout;
    this.merchantList = merchantList;
    this.noContentLayout = noContentLayout;
    this.productList = productList;
  }
}
