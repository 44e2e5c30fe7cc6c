package com.welsavik.common.utils;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts a barcode scan through the zxing scanner app. The result comes back to the activity's
 * onActivityResult with IntentIntegrator.REQUEST_CODE (49374).
 */
public class BarcodeHelper {

    public static void scanBarcode(Activity activity) {
        new IntentIntegrator(activity).initiateScan();
    }
}
