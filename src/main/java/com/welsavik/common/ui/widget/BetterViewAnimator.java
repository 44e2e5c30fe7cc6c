package com.welsavik.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

/**
 * ViewAnimator whose shown child is chosen by view id.
 */
public class BetterViewAnimator extends ViewAnimator {

  public BetterViewAnimator(Context context) {
    super(context);
  }

  public BetterViewAnimator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDisplayedChildId(int id) {
    if (getDisplayedChildId() == id) {
      return;
    }
    for (int i = 0, count = getChildCount(); i < count; i++) {
      if (getChildAt(i).getId() == id) {
        setDisplayedChild(i);
        return;
      }
    }
    String name = getResources().getResourceEntryName(id);
    throw new IllegalArgumentException("No view with ID " + name);
  }

  public int getDisplayedChildId() {
    View child = getChildAt(getDisplayedChild());
    return child == null ? View.NO_ID : child.getId();
  }
}
