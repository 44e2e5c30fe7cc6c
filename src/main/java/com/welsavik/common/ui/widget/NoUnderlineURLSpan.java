package com.welsavik.common.ui.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Link span drawn in the given colour and without an underline.
 */
public class NoUnderlineURLSpan extends URLSpan {
  private final int color;

  public NoUnderlineURLSpan(String url, int color) {
    super(url);
    this.color = color;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    ds.setUnderlineText(false);
    ds.setColor(color);
  }
}
