/*
 * Holds two-step state, an error message and count, and a cookie pair flattened into one string
 * joined by COOKIE_SPLIT.
 */
package com.welsavik.common.model;

import android.text.TextUtils;
import android.util.Pair;

import java.io.Serializable;

public class LinkedAccountExtra implements Serializable {
    public String error;
    public int errorCount = 0;
    public boolean twoStep;
    public String twoStepCookie;
    public static String COOKIE_SPLIT = "__CoOkIE_SpliT__";

    public String getError () {
        return this.error;
    }

    public int getErrorCount () {
        return this.errorCount;
    }

    public Pair<String,String> getTwoStepCookie () {
        Pair<String,String> rval = null;
        if (!TextUtils.isEmpty(twoStepCookie)) {
            // split takes a regex, but this separator has only letters and underscores, so it
            // matches literally.
            String[] split = twoStepCookie.split(COOKIE_SPLIT);
            // split drops trailing empty parts, so an empty second value, or one containing the
            // separator, gives a length other than 2 and a null result.
            if (split != null && split.length == 2) {
                rval = new Pair<String, String>(split[0], split[1]);
            }
        }
        return rval;
    }

    public boolean isTwoStep() {
        return this.twoStep;
    }

    public void setError(String value) {
        this.error = value;
    }

    public void setErrorCount(int value) {
        this.errorCount = value;
    }

    public void setTwoStep(boolean value) {
        this.twoStep = value;
    }

    public void setTwoStepCookie(Pair<String,String> value) {
        // A null pair leaves the previous cookie in place rather than clearing it.
        if (value != null) {
            this.twoStepCookie = value.first + COOKIE_SPLIT + value.second;
        }
    }
}
