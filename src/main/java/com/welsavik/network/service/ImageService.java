/*
 * Runs an image search as a form POST; offset and limit are primitives, so both are always sent.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.ImageSearchResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ImageService {
    @FormUrlEncoded
    @POST("/actions/imageSearch")
    ImageSearchResponse imageSearch(
            @Field("query") String query,
            @Field("domain") String domain,
            @Field("offset") int offset,
            @Field("limit") int limit
    );
}
