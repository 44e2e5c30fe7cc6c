/*
 * Lists providers, with showInvisible always sent as a primitive flag, or fetches one provider by
 * numeric key.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.ProviderResponse;
import com.welsavik.network.response.ProvidersResponse;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ProviderService {
    @GET("/providers")
    ProvidersResponse getProviders(@Query("showInvisible") boolean showInvisible);

    @GET("/providers/{key}")
    ProviderResponse getProvider(@Path("key") long providerId);
}
