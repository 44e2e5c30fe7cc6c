/*
 * Stores a linked account's login, password, provider and validity, and keeps two-step and error
 * data as a JSON string in extras. Each extra getter decodes that JSON into a fresh
 * LinkedAccountExtra with Gson. Each extra setter decodes, changes one field and re-encodes, so
 * values written by one setter survive the next.
 */
package com.welsavik.common.model;

import timber.log.Timber;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;

import java.io.Serializable;

public class LinkedAccount implements Serializable {
    private static final String TAG = "LinkedAccount";
    private String login;
    private String password;
	private String provider;
    private String extras;
    private boolean valid;

    /**
     * Returns defaults (not two-step, no error, count 0, no cookie) when extras is empty or fails
     * to parse; a parse failure is only logged under TAG.
     */
    private LinkedAccountExtra deSerializeExtra()
    {
        LinkedAccountExtra rval = new LinkedAccountExtra();
        if (!TextUtils.isEmpty(this.extras)) {
            try {
                Gson gson = new Gson();
                rval = gson.fromJson(this.extras, LinkedAccountExtra.class);
            } catch (Exception e) {
                Timber.tag(TAG).e("error in getExtra " + e.getMessage());
            }
        }
        return rval;
    }

    /**
     * Overwrites extras entirely, so after a failed parse the next setter replaces the unreadable
     * JSON with defaults plus the one new value.
     */
    private void serialize(LinkedAccountExtra extra)
    {
        Gson gson = new Gson();
        this.extras = gson.toJson(extra);
    }

    /**
     * Null unless the stored cookie splits into exactly two parts; see LinkedAccountExtra.
     */
    public Pair<String,String> get2StepCookie() {
        LinkedAccountExtra extra = deSerializeExtra();
        return extra.getTwoStepCookie();
    }

    public String getError() {
        LinkedAccountExtra extra = deSerializeExtra();
        return extra.getError();
    }

    public int getErrorCount() {
        LinkedAccountExtra extra = deSerializeExtra();
        return extra.getErrorCount();
    }

    public String getExtras() {
        return this.extras;
    }

    public String getLogin ()
    {
        return this.login;
    }

	public String getPassword() { return this.password; }

	public String getProvider() { return this.provider; }

    public boolean is2Step() {
        LinkedAccountExtra rval = deSerializeExtra();
        return rval.isTwoStep();
    }

    public boolean isValid() {
        return this.valid;
    }

    public void set2Step(boolean value) {
        LinkedAccountExtra extra = deSerializeExtra();
        extra.setTwoStep(value);
        serialize(extra);
    }

    public void set2StepCookie(Pair<String,String> value) {
        LinkedAccountExtra extra = deSerializeExtra();
        extra.setTwoStepCookie(value);
        serialize(extra);
    }

    public void setError(String value) {
        LinkedAccountExtra extra = deSerializeExtra();
        extra.setError(value);
        serialize(extra);
    }

    public void setErrorCount(int value) {
        LinkedAccountExtra extra = deSerializeExtra();
        extra.setErrorCount(value);
        serialize(extra);
    }

    /**
     * Replaces the whole JSON blob directly; deSerializeExtra reads it back on each extra getter
     * or setter.
     */
    public void setExtras(String value) { this.extras = value; }

    public void setLogin (String server)
    {
        this.login = server;
    }

	public void setPassword(String value) { this.password = value; }

	public void setProvider(String value) { this.provider = value; }

    public void setValid(boolean value) {
        this.valid = value;
    }
}
