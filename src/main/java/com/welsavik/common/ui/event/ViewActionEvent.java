/*
 * Pairs an action string with a Bundle of data; the fields are final, but the Bundle itself stays
 * mutable.
 */
package com.welsavik.common.ui.event;

import android.os.Bundle;

public class ViewActionEvent {

    public final String action;

    public final Bundle data;

    public ViewActionEvent(String action, Bundle data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public Bundle getData() {
        return data;
    }

    /**
     * Supplies an empty Bundle, so getData is non-null on this path.
     */
    public ViewActionEvent(String action) {
        this.action = action;
        this.data = new Bundle();
    }
}
