/*
 * Declares the password change call. The current and new passwords travel as form fields in the
 * POST body, while action and authPerRequest are fixed in the path's query string.
 */
package com.welsavik.network.rpc.service;

import com.welsavik.network.rpc.response.ChangePasswordResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PasswordService {
    @FormUrlEncoded
    @POST("/srv/user?action=changePassword&authPerRequest=true")
    ChangePasswordResponse changePassword(
            @Field("password") String password,
            @Field("newPassword") String newPassword
    );
}
