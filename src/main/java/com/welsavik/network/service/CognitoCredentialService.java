/*
 * Posts a device payload string as the raw request body, not as a form, and reads credentials
 * back.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.CognitoCredentialsResponse;

import retrofit.http.Body;
import retrofit.http.POST;

public interface CognitoCredentialService {
    @POST("/actions/createCognitoCredentials")
    CognitoCredentialsResponse createCognitoCredentials(@Body String devicePayload);
}
