/*
 * Reads, pages, deletes and updates applications by numeric key. Each method blocks until Retrofit
 * returns the converted response, and failures surface as exceptions.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.ApplicationResponse;
import com.welsavik.network.response.ApplicationsResponse;
import com.welsavik.network.response.Result;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ApplicationService {
    @GET("/applications/{key}")
    ApplicationResponse getApplication(
            @Path("key") long applicationId
    );

    /**
     * offset and limit are primitives and are always sent; a null filter or orderBy is left out of
     * the URL.
     */
    @GET("/applications")
    ApplicationsResponse getApplications(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("filter") String filter,
            @Query("orderBy") String orderBy
    );

    @DELETE("/applications/{key}")
    Result deleteApplication(
            @Path("key") long applicationId
    );

    /**
     * Only the preferences form field is sent, as a single string, so no other application value
     * goes with this update.
     */
    @FormUrlEncoded
    @PUT("/applications/{key}")
    ApplicationResponse updateApplication(
            @Path("key") long applicationId,
            @Field("preferences") String preferences
    );
}
