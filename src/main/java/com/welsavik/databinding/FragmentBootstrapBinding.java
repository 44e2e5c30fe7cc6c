/*
 * Declares the typed view references for the bootstrap screen: two LinearLayout containers, two
 * nested bindings for included layouts, and a TextView. A subclass constructor looks the views up
 * and passes them in. They are stored as final fields so callers can reach them directly once
 * construction finishes.
 */
package com.welsavik.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.BubbleBinding;
import app.ui.binding.PurchaseOptionsBinding;

public abstract class FragmentBootstrapBinding extends ViewDataBinding {
  /**
   * Assigned 0 once, in the static initializer below.
   */
  public static final int DEFAULT_VALUE;

  @NonNull
  public final LinearLayout shoppingBoxLayout;

  @NonNull
  public final PurchaseOptionsBinding shoppingBoxBinding;

  @NonNull
  public final BubbleBinding emptyPurchaseBinding;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView titleText;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * Passes the component, root and count of observed local fields up to ViewDataBinding first,
   * then stores each view argument in its field.
   */
  public FragmentBootstrapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout shoppingBoxLayout, PurchaseOptionsBinding shoppingBoxBinding,
      BubbleBinding emptyPurchaseBinding, LinearLayout contentLayout, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shoppingBoxLayout = shoppingBoxLayout;
    this.shoppingBoxBinding = shoppingBoxBinding;
    this.emptyPurchaseBinding = emptyPurchaseBinding;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
  }
}
