/*
 * Fetches the list of purchase types with one GET.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.PurchaseTypesResponse;

import retrofit.http.GET;

public interface PurchaseTypeService {
    @GET("/purchasetypes")
    PurchaseTypesResponse getPurchaseTypes();
}
