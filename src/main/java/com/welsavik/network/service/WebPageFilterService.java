/*
 * Retrofit call that fetches the web page filters with a blocking GET /webPageFilters.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.WebPageFiltersResponse;

import retrofit.http.GET;

public interface WebPageFilterService {
    @GET("/webPageFilters")
    WebPageFiltersResponse getWebPageFilters();
}
