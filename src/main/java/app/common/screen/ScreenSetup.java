package app.common.screen;

import android.app.Activity;

/**
 * Per-screen setup hook called from ShipmentsActivity. What it set up is not known, so it does
 * nothing.
 */
public final class ScreenSetup {

    private ScreenSetup() {
    }

    public static void setup(Activity activity, String screen) {
    }
}
