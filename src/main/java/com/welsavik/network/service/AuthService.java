/*
 * Declares sign-in calls. authenticateProvider trades a provider name and an authorization code
 * for a ThirdPartyAuthenticateResponse, and the two login overloads post to the same path with
 * either a third-party token or an email and password, each with an application id.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.LogInResponse;
import com.welsavik.network.response.ThirdPartyAuthenticateResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AuthService {
    /**
     * applicationId is a byte sent as decimal text, for example 5 becomes "5", so ids are limited
     * to -128..127.
     */
    @FormUrlEncoded
    @POST("/actions/login")
    LogInResponse login(@Field("thirdPartyAuthenticationToken") String thirdPartyAuthenticationToken, @Field("applicationId") byte applicationId);

    @FormUrlEncoded
    @POST("/actions/login")
    LogInResponse login(
            @Field("userEmail") String userEmail,
            @Field("password") String passwordString,
            @Field("applicationId") byte applicationId
    );

    @FormUrlEncoded
    @POST("/actions/thirdPartyAuthenticate")
    ThirdPartyAuthenticateResponse authenticateProvider(
            @Field("provider") String provider,
            @Field("code") String authCode
    );

}
