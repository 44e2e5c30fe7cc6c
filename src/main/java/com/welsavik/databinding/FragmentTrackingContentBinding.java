package com.welsavik.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract holder for the fragment_tracking_content layout: the list, its empty-state view and the addButton.
 */
public abstract class FragmentTrackingContentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View emptyView;

  @NonNull
  public final Button addButton;

  public FragmentTrackingContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, View emptyView, Button addButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.emptyView = emptyView;
    this.addButton = addButton;
  }
}
