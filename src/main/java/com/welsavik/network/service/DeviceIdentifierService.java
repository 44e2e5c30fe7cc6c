/*
 * Registers a device identifier as three form fields: idType, identifier and application. A null
 * value is left out of the form.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.Result;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface DeviceIdentifierService {
    @FormUrlEncoded
    @POST("/deviceIdentifiers")
    Result addDeviceIdentifier(
            @Field("idType") String type,
            @Field("identifier") String identifier,
            @Field("application") String application
    );
}
