/*
 * Base type for the manage-my-data screen binding. It keeps none of the views it is given and only
 * passes the component, root and observed-field count to ViewDataBinding.
 */
package com.welsavik.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import com.welsavik.common.ui.widget.ExtendedScrollView;

public abstract class FragmentManageMyDataBinding extends ViewDataBinding {
  public FragmentManageMyDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout, TextView text1, SwitchCompat consentSwitch,
      ExtendedScrollView scrollView1) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
