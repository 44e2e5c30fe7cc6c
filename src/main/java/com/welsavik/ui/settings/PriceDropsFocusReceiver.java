/*
 * Moves focus to the fragment's minimum price field whenever a result arrives, ignoring the result
 * code and data; the handler passed in picks the thread that runs it.
 */
package com.welsavik.ui.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class PriceDropsFocusReceiver extends ResultReceiver {


    public final PriceDropsSettingsFragment fragment;

    public PriceDropsFocusReceiver(PriceDropsSettingsFragment frag,Handler handler) {
        super(handler);
        fragment = frag;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        fragment.minPriceInput.requestFocus();
    }
}
