/*
 * Fetches global price drops; minPriceDelta and limitPerMerchant are ints, so both are always
 * sent.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.ProductsResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ProductService {
    @GET("/products/global")
    ProductsResponse getPriceDrops(
            @Query("minPriceDelta") int minPriceDelta,
            @Query("limitPerMerchant") int limitPerMerchant
    );
}
