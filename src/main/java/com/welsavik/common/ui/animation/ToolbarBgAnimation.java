/*
 * Fades a view between two alpha values by linear interpolation, setting alpha on the view itself
 * each frame rather than on the Transformation, so the end value remains after the animation
 * finishes.
 */
package com.welsavik.common.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ToolbarBgAnimation extends Animation {

    public View mView;

    public float mFromAlpha;

    public float mToAlpha;

    public ToolbarBgAnimation(View view,
                              float fromAlpha,
                              float toAlpha) {
        super();
        mView = view;
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
    }

    @Override
    public void applyTransformation(float interpolatedTime,
                                    Transformation t) {
        mView.setAlpha(mFromAlpha + (mToAlpha - mFromAlpha) * interpolatedTime);
    }
}
