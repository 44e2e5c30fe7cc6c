package com.welsavik.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view placed inside its parent by ratios of the parent's size: x and y of its top-left
 * corner, and (when above 0) its width and height. It follows the parent's size as it changes.
 */
public class RelativeImageView extends AppCompatImageView implements View.OnLayoutChangeListener {
  public float xRatio;
  public float yRatio;
  public float widthRatio;
  public float heightRatio;

  public RelativeImageView(Context context) {
    super(context);
  }

  public RelativeImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RelativeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setxRatio(float xRatio) {
    this.xRatio = xRatio;
    place();
  }

  public void setyRatio(float yRatio) {
    this.yRatio = yRatio;
    place();
  }

  public void setWidthRatio(float widthRatio) {
    this.widthRatio = widthRatio;
    place();
  }

  public void setHeightRatio(float heightRatio) {
    this.heightRatio = heightRatio;
    place();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (getParent() instanceof View) {
      ((View) getParent()).addOnLayoutChangeListener(this);
    }
    place();
  }

  @Override
  protected void onDetachedFromWindow() {
    if (getParent() instanceof View) {
      ((View) getParent()).removeOnLayoutChangeListener(this);
    }
    super.onDetachedFromWindow();
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    place();
  }

  /**
   * Applies the ratios to the parent's current size; does nothing before the parent is laid out.
   */
  public void place() {
    if (!(getParent() instanceof View)) {
      return;
    }
    View parent = (View) getParent();
    int parentWidth = parent.getWidth();
    int parentHeight = parent.getHeight();
    if (parentWidth == 0 || parentHeight == 0) {
      return;
    }
    ViewGroup.LayoutParams params = getLayoutParams();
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
        setLayoutParams(params);
      }
    }
    setX(xRatio * parentWidth);
    setY(yRatio * parentHeight);
  }
}
