package com.welsavik.common.ui.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Places a view inside its parent by ratios of the parent's size: x and y of its top-left corner,
 * and (when above 0) its width and height. It follows the parent's size as it changes.
 * RelativeImageView and RelativeTextView place themselves with it.
 */
class RatioPlacement implements View.OnLayoutChangeListener {
  final View view;
  float xRatio;
  float yRatio;
  float widthRatio;
  float heightRatio;

  RatioPlacement(View view) {
    this.view = view;
  }

  void attach() {
    if (view.getParent() instanceof View) {
      ((View) view.getParent()).addOnLayoutChangeListener(this);
    }
    place();
  }

  void detach() {
    if (view.getParent() instanceof View) {
      ((View) view.getParent()).removeOnLayoutChangeListener(this);
    }
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    place();
  }

  /**
   * Applies the ratios to the parent's current size; does nothing before the parent is laid out.
   */
  void place() {
    if (!(view.getParent() instanceof View)) {
      return;
    }
    View parent = (View) view.getParent();
    int parentWidth = parent.getWidth();
    int parentHeight = parent.getHeight();
    if (parentWidth == 0 || parentHeight == 0) {
      return;
    }
    ViewGroup.LayoutParams params = view.getLayoutParams();
    if (params != null) {
      boolean changed = false;
      if (widthRatio > 0) {
        int width = Math.round(widthRatio * parentWidth);
        if (params.width != width) {
          params.width = width;
          changed = true;
        }
      }
      if (heightRatio > 0) {
        int height = Math.round(heightRatio * parentHeight);
        if (params.height != height) {
          params.height = height;
          changed = true;
        }
      }
      if (changed) {
        view.setLayoutParams(params);
      }
    }
    view.setX(xRatio * parentWidth);
    view.setY(yRatio * parentHeight);
  }
}
