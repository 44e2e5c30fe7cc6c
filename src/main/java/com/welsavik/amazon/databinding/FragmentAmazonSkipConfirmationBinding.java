/*
 * Abstract binding for the skip-confirmation layout. It exposes the link button and the skip text
 * view as final fields, which the concrete subclass fills from mapped views in its constructor.
 */
package com.welsavik.amazon.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentAmazonSkipConfirmationBinding extends ViewDataBinding {
  public static final int defaultId;

  static {
    defaultId = 0;
  }

  public final Button linkButton;

  public final TextView skipText;

  public FragmentAmazonSkipConfirmationBinding(Object bindingComponent, View root, int callbackId,
      Button linkButton, TextView skipText) {
    super(bindingComponent, root, callbackId);
    this.linkButton = linkButton;
    this.skipText = skipText;
  }
}
