package app.common.screen;

import android.app.Activity;

/**
 * ShipmentsActivity's one call. No class of the app sets a screen up by its name: the app bar, drawer
 * and toolbar are set up by the calls before it and the screen is tracked
 * (amplitudeHelper.trackScreen) after it, so nothing is left for it to do.
 */
public final class ScreenSetup {
    public static void setup(Activity activity, String screen) {}
}
