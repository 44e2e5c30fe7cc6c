/*
 * Declares the binding for the learn-more layout and exposes its link button. inflate builds the
 * view tree with no parent and without attaching it, so the caller must place the returned
 * binding's root itself; the concrete subclass fills linkButton from the mapped views.
 */
package com.welsavik.amazon.databinding;

import com.welsavik.amazon.R;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentAmazonLearnMoreBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;
  public final Button linkButton;

  static {
    DEFAULT_VALUE = 0;
  }

  public FragmentAmazonLearnMoreBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button linkButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linkButton = linkButton;
  }

    public static FragmentAmazonLearnMoreBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_amazon_learn_more, null, false);
    }
}
