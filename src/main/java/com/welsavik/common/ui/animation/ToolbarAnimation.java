/*
 * Animates a view's top margin and alpha together by linear interpolation. Each frame writes the
 * values straight into the view's layout params and alpha rather than into the Transformation, so
 * the end values stay on the view after the animation finishes.
 */
package com.welsavik.common.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class ToolbarAnimation extends Animation {

    public View mView;

    public float mFromTop = 0;

    public float mToTop = 0;

    public float mFromAlpha;

    public float mToAlpha;

    public ToolbarAnimation(View view,
                            float fromTop,
                            float toTop,
                            float fromAlpha,
                            float toAlpha) {
        super();
        mView = view;
        mFromTop = fromTop;
        mToTop = toTop;
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
    }

    @Override
    public void applyTransformation(float interpolatedTime,
                                    Transformation t) {
        // Assumes the view sits in a FrameLayout; any other layout params fail this cast.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        // Each part is truncated separately: from 10.7 to 20 at time 0.5 gives 10 + (int) 4.65 =
        // 14.
        params.topMargin = (int) mFromTop + (int) ((mToTop - mFromTop) * interpolatedTime);
        mView.setLayoutParams(params);

        mView.setAlpha(mFromAlpha + (mToAlpha - mFromAlpha) * interpolatedTime);
    }
}
