/*
 * Holds the typed views of the orders screen: a BetterViewAnimator, the included content binding
 * and a SwipeRefreshLayout. It also offers a static inflate helper. The helper has DataBindingUtil
 * inflate fragment_orders and returns the binding built for it.
 */
package com.welsavik.databinding;

import android.view.ViewGroup;
import com.welsavik.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsavik.common.ui.widget.BetterViewAnimator;

public abstract class FragmentOrdersBinding extends ViewDataBinding {
  /**
   * Set to 0 once, in the static initializer.
   */
  public static final int DEFAULT_VALUE;

  @NonNull
  public final BetterViewAnimator viewAnimator;

  @NonNull
  public final FragmentOrdersContentBinding contentBinding;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * Forwards the component, root and observed-field count to ViewDataBinding before storing the
   * views.
   */
  public FragmentOrdersBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BetterViewAnimator viewAnimator, TextView error, FragmentOrdersContentBinding contentBinding,
      ProgressBar progress, SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewAnimator = viewAnimator;
    this.contentBinding = contentBinding;
    this.swipeRefresh = swipeRefresh;
  }

  /**
   * The result type is inferred from the declared return type, and attachToRoot decides whether
   * the inflated view is added to root.
   */
  public static FragmentOrdersBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_orders, root, attachToRoot);
  }
}
