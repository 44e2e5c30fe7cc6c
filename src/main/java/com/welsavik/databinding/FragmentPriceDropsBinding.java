/*
 * Holds the typed views of the price-drops screen: a BetterViewAnimator, the included content
 * binding and a SwipeRefreshLayout. It also provides a static inflate helper for
 * fragment_price_drops. The subclass constructor supplies the views, and callers reach them
 * through the final fields.
 */
package com.welsavik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsavik.R;
import com.welsavik.common.ui.widget.BetterViewAnimator;

public abstract class FragmentPriceDropsBinding extends ViewDataBinding {
  /**
   * Set to 0 once, in the static initializer.
   */
  public static final int DEFAULT_VALUE;

  @NonNull
  public final BetterViewAnimator viewAnimator;

  @NonNull
  public final FragmentPriceDropsContentBinding contentBinding;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  static {
    DEFAULT_VALUE = 0;
  }

  public FragmentPriceDropsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BetterViewAnimator viewAnimator, TextView error,
      FragmentPriceDropsContentBinding contentBinding, ProgressBar progress,
      SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewAnimator = viewAnimator;
    this.contentBinding = contentBinding;
    this.swipeRefresh = swipeRefresh;
  }

  /**
   * Always passes attachToRoot false, so root only supplies layout parameters and the caller must
   * add the returned binding's root view itself.
   */
  @NonNull
  public static FragmentPriceDropsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_price_drops, root, false);
  }
}
