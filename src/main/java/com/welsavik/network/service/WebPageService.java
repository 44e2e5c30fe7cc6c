package com.welsavik.network.service;

import com.welsavik.network.response.WebPagesResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface WebPageService {
    /**
     * Uploads a page read for an order. order is the order's href, body the page as JSON text.
     */
    @FormUrlEncoded
    @POST("/webPages")
    WebPagesResponse addWebPage(
            @Field("order") String order,
            @Field("url") String url,
            @Field("headers") String headers,
            @Field("body") String body,
            @Field("filter") String filter
    );
}
