package com.welsavik.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view placed inside its parent by ratios of the parent's size (see RatioPlacement).
 */
public class RelativeTextView extends AppCompatTextView {
  final RatioPlacement placement = new RatioPlacement(this);

  public RelativeTextView(Context context) {
    super(context);
  }

  public RelativeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RelativeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setxRatio(float xRatio) {
    placement.xRatio = xRatio;
    placement.place();
  }

  public void setyRatio(float yRatio) {
    placement.yRatio = yRatio;
    placement.place();
  }

  public void setWidthRatio(float widthRatio) {
    placement.widthRatio = widthRatio;
    placement.place();
  }

  public void setHeightRatio(float heightRatio) {
    placement.heightRatio = heightRatio;
    placement.place();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    placement.attach();
  }

  @Override
  protected void onDetachedFromWindow() {
    placement.detach();
    super.onDetachedFromWindow();
  }
}
