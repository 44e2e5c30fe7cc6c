/*
 * Lets a component hand out the ScrollView it holds so other code can reach it.
 */
package com.welsavik.common.ui;

import android.widget.ScrollView;

public interface ScrollViewCallback {
    public ScrollView getScrollView();
}
