package com.welsavik.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract holder for the fragment_shipments_content layout: the list, its empty-state view and the tipView.
 */
public abstract class FragmentShipmentsContentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View emptyView;

  @NonNull
  public final TextView tipView;

  public FragmentShipmentsContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, View emptyView, TextView tipView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
    this.tipView = tipView;
  }
}
