package com.welsavik.network.service;

import com.welsavik.network.response.Result;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateService {
    /**
     * Asks the server to update the user's data. The form needs a field, so a dummy one is sent.
     */
    @FormUrlEncoded
    @POST("/actions/update")
    Result update(@Field("dummy") String dummy);
}
