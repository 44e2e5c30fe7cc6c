/*
 * Declares the synchronous logout call.
 */
package com.welsavik.network.rpc.service;

import com.welsavik.network.response.Result;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface LogOutService {
    @FormUrlEncoded
    @POST("/logout")
    Result logout(@Field("dummy") String dummy);
}
