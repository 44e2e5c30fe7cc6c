/*
 * Receives a result on the given Handler and calls startGoogleLogin on the held
 * GoogleAuthController. It does so only when the result is RESULT_OK and the bundle's
 * key_first_time flag is true.
 */
package com.welsavik.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.auth.link.GoogleAuthController;

public class RetryGoogleSignInReceiver extends ResultReceiver {
    public final GoogleAuthController callback;

    public RetryGoogleSignInReceiver(GoogleAuthController controller, Handler handler) {
        super(handler);
        this.callback = controller;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Any exception, such as one from a null resultData, is caught and dropped, so no login is
        // started.
        try {
            if (resultData.getBoolean("key_first_time") && resultCode == Activity.RESULT_OK) {
                this.callback.startGoogleLogin();
            }
        } catch (Exception exception) {
        }
    }
}
