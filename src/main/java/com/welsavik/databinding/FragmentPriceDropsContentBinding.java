/*
 * Exposes the price-drops content views: a FrameLayout, a Button, a RecyclerView and a
 * RelativeLayout, kept as final fields for direct access. A subclass constructor looks them up and
 * passes them in.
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

public abstract class FragmentPriceDropsContentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout dropsFrame;

  @NonNull
  public final Button dropsButton;

  @NonNull
  public final RecyclerView dropsList;

  @NonNull
  public final RelativeLayout noContentLayout;

  /**
   * Forwards the component, root and observed-field count to ViewDataBinding, then stores the four
   * views.
   */
  public FragmentPriceDropsContentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout dropsFrame, Button dropsButton, RecyclerView dropsList,
      RelativeLayout noContentLayout, TextView text1, TextView text2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dropsFrame = dropsFrame;
    this.dropsButton = dropsButton;
    this.dropsList = dropsList;
    this.noContentLayout = noContentLayout;
  }
}
