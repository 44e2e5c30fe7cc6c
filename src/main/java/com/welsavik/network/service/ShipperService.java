/*
 * Retrofit call that fetches the shipper list with a blocking GET /shippers.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.ShippersResponse;

import retrofit.http.GET;

public interface ShipperService {
    @GET("/shippers")
    ShippersResponse getShippers();
}
