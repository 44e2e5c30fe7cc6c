package com.welsavik.network.service;

import com.welsavik.network.response.Result;
import com.welsavik.network.response.UserResponse;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface UserService {
    /**
     * The user that owns the request token.
     */
    @GET("/user")
    UserResponse getUser();

    /**
     * Sign-up with email and password, with the same fields as the email login.
     */
    @FormUrlEncoded
    @POST("/users")
    UserResponse addUser(
            @Field("userEmail") String userEmail,
            @Field("password") String password,
            @Field("applicationId") byte applicationId
    );

    /**
     * Sign-up with a third-party token, with the same fields as the token login.
     */
    @FormUrlEncoded
    @POST("/users")
    UserResponse addUser(
            @Field("thirdPartyAuthenticationToken") String thirdPartyAuthenticationToken,
            @Field("applicationId") byte applicationId
    );

    @FormUrlEncoded
    @PUT("/user")
    UserResponse setOptedIn(@Field("optedIn") boolean optedIn);

    @DELETE("/user")
    Result deleteUser();
}
