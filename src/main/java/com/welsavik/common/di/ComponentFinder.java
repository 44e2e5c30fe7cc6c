package com.welsavik.common.di;

import android.content.Context;

/**
 * Simple component finder for Android where given a {@link Context} returns the proper
 * component instance.
 */
public class ComponentFinder {
	private ComponentFinder() {}
    /**
     * The cast to HasComponent throws ClassCastException if the context does not implement it. The
     * cast to C is unchecked, so a wrong C fails later, where the caller uses the result.
     */
    public static <C> C findActivityComponent(Context context) {
        @SuppressWarnings("unchecked")
        C c = (C) ((HasComponent<?>) context).getComponent();
        return c;
    }
}
