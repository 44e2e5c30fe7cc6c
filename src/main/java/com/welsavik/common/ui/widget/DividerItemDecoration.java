package com.welsavik.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a line under every row of a vertical list but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
  private final Drawable divider;

  public DividerItemDecoration(Context context, int drawableRes) {
    divider = ContextCompat.getDrawable(context, drawableRes);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount - 1; i++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + divider.getIntrinsicHeight();
      divider.setBounds(left, top, right, bottom);
      divider.draw(canvas);
    }
  }
}
