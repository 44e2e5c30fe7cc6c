/*
 * Adds the client id and app version to each Retrofit request as query parameters. Depending on
 * the chosen mode, it also adds the request token as an Authorization header or an rt query
 * parameter. Param carries these values; only its rt field can change after construction, and
 * intercept reads it on each request.
 */
package com.welsavik.network;

import timber.log.Timber;

import android.text.TextUtils;

import retrofit.RequestInterceptor;

public class CommonRequestInterceptor implements RequestInterceptor {
    public static final String TAG = "CommonRI";
    public InjectRequestToken mInjectRequestToken;
    public final Param mParam;

    /**
     * None sends no token; Header and QueryParam send it only when it is non-empty.
     */
    public enum InjectRequestToken {
        None,
        Header,
        QueryParam
    }

    public static class Param {
        public final String clientId;
        public final int versionCode;
        public final String versionName;
        public String rt;

        public Param(String clientId, String versionName, int versionCode, String rt) {
            // Null arguments become empty strings, so clientId and versionName are never null;
            // setRt does not apply this, but intercept treats a null token as missing.
            this.clientId = clientId == null ? "" : clientId;
            this.versionCode = versionCode;
            this.versionName = versionName == null ? "" : versionName;
            this.rt = rt == null ? "" : rt;
        }
        public void setRt(String str){
            this.rt = str;
        }
    }

    public CommonRequestInterceptor(Param param, InjectRequestToken injectRequestToken) {
        this.mParam = param;
        this.mInjectRequestToken = injectRequestToken;
    }

    public CommonRequestInterceptor(Param param) {
        this(param, InjectRequestToken.Header);
    }

    @Override
    public void intercept(RequestInterceptor.RequestFacade requestFacade) {
        requestFacade.addQueryParam("client", this.mParam.clientId);
        requestFacade.addQueryParam("mc", "0");
        requestFacade.addQueryParam("versionName", this.mParam.versionName);
        // The version code goes out twice, so 412 yields versionCode=412 and version=412.
        requestFacade.addQueryParam("versionCode", "" + this.mParam.versionCode);
        requestFacade.addQueryParam("version", "" + this.mParam.versionCode);
        InjectRequestToken injectRequestToken = this.mInjectRequestToken;
        if (injectRequestToken == InjectRequestToken.Header) {
            // A missing token only logs an error; the request still goes out without it.
            if (!TextUtils.isEmpty(this.mParam.rt)) {
                requestFacade.addHeader("Authorization", "RT " + this.mParam.rt);
            } else {
                Timber.tag(TAG).e("request token missing");
            }
        } else if (injectRequestToken == InjectRequestToken.QueryParam) {
            if (!TextUtils.isEmpty(this.mParam.rt)) {
                requestFacade.addQueryParam("rt", this.mParam.rt);
            } else {
                Timber.tag(TAG).e("request token missing");
            }
        }
    }
}
