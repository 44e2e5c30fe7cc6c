package com.welsavik.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position to a listener.
 */
public class ExtendedScrollView extends ScrollView {

  public interface ScrollViewListener {
    void onScrollChanged(int x, int y, int oldX, int oldY);
  }

  private ScrollViewListener scrollViewListener;

  public ExtendedScrollView(Context context) {
    super(context);
  }

  public ExtendedScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ExtendedScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setScrollViewListener(ScrollViewListener scrollViewListener) {
    this.scrollViewListener = scrollViewListener;
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    super.onScrollChanged(x, y, oldX, oldY);
    if (scrollViewListener != null) {
      scrollViewListener.onScrollChanged(x, y, oldX, oldY);
    }
  }
}
