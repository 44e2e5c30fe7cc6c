package com.welsavik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welsavik.R;
import com.welsavik.common.ui.widget.BetterViewAnimator;

/**
 * Abstract holder for the fragment_tracking layout, with the content include exposed as its own binding.
 */
public abstract class FragmentTrackingBinding extends ViewDataBinding {
  @NonNull
  public final BetterViewAnimator viewAnimator;

  @NonNull
  public final FragmentTrackingContentBinding contentBinding;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * The argument order must match the Impl casts. The error and progress views get no field.
   */
  public FragmentTrackingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BetterViewAnimator viewAnimator, TextView error,
      FragmentTrackingContentBinding contentBinding, ProgressBar progress,
      SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewAnimator = viewAnimator;
    this.contentBinding = contentBinding;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public static FragmentTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_tracking, null, false);
  }
}
