/*
 * Declares the merchant calls: listing since a time, listing only global price-drop merchants,
 * fetching one by key, and adding a user merchant by name.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.MerchantResponse;
import com.welsavik.network.response.MerchantsResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MerchantService {
    /**
     * Both values are primitives and always sent.
     */
    @GET("/merchants")
    MerchantsResponse getMerchants(@Query("since") long sinceTime, @Query("showDeleted") boolean showDeleted);

    /**
     * The priceDropOnly=true filter is fixed in the path, so this call takes no arguments.
     */
    @GET("/merchants/global?priceDropOnly=true")
    MerchantsResponse getPriceDropMerchants();

    @GET("/merchants/{key}")
    MerchantResponse getMerchant(@Path("key") long merchantId);

    @FormUrlEncoded
    @POST("/merchants")
    MerchantResponse addUserMerchant(@Field("name") String name);
}
