package com.welsavik.slicemobile.ui.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that never changes its pressed state, because setPressed below drops every call.
 */
public class UnPressableLinearLayout extends LinearLayout {

    private UnPressableLinearLayout(Context context) {
        super(context);
    }

    public UnPressableLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The pressed state is ignored so the layout never shows as pressed.
    }

}
