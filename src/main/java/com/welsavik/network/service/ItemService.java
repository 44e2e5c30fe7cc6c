/*
 * Declares the item calls: paged listing, single fetch, create, delete, several partial updates
 * and price-drop changes, plus a refund request. Several PUT methods share one path and differ
 * only in which form fields they send. The request carries only the fields a method declares, and
 * a null boxed value is left out.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.ItemResponse;
import com.welsavik.network.response.ItemsResponse;
import com.welsavik.network.response.Result;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ItemService {
    /**
     * since, offset, limit and showDeleted are primitives and always sent, while a null expand or
     * filter is left off the query string.
     */
    @GET("/items")
    ItemsResponse getItems(
            @Query("since") long sinceTime,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("expand") String expand,
            @Query("filter") String filter,
            @Query("showDeleted") boolean showDeleted
    );

    @GET("/items/{key}")
    ItemResponse getItem(
            @Path("key") long itemId,
            @Query("expand") String expand
    );

    /**
     * price and quantity are boxed, so passing null leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("/items")
    ItemResponse addItem(
            @Field("order") String order,
            @Field("description") String description,
            @Field("price") Integer price,
            @Field("quantity") Integer quantity,
            @Field("category") String category
    );

    @DELETE("/items/{key}")
    Result deleteItem(@Path("key") long itemId);

    /**
     * These three PUTs hit the same path with different field sets: image only, returned flag
     * only, or description, price, quantity and category.
     */
    @FormUrlEncoded
    @PUT("/items/{key}")
    ItemResponse updateItemImage(@Path("key") long itemId, @Field("imageUrl") String imageUrl);

    @FormUrlEncoded
    @PUT("/items/{key}")
    ItemResponse updateReturnedStatus(@Path("key") long itemId, @Field("returned") boolean returned);

    @FormUrlEncoded
    @PUT("/items/{key}")
    ItemResponse updateItem(
            @Path("key") long itemId,
            @Field("description") String description,
            @Field("price") Integer price,
            @Field("quantity") Integer quantity,
            @Field("category") String category
    );

    /**
     * The priceDrop PUTs all send status and differ in the extra field that comes with it: amount
     * with effective date, expiry date, invalid reason, received date, requested date with
     * requester, or nothing more.
     */
    @FormUrlEncoded
    @PUT("/items/{key}/priceDrop")
    ItemResponse updateActivePriceDrop(
            @Path("key") long itemId,
            @Field("status") String dropType,
            @Field("amount") int amount,
            @Field("effectiveDate") String effectiveDate
    );

    @FormUrlEncoded
    @PUT("/items/{key}/priceDrop")
    ItemResponse updateExpiredPriceDrop(
            @Path("key") long itemId,
            @Field("status") String dropType,
            @Field("expiryDate") String date
    );

    @FormUrlEncoded
    @PUT("/items/{key}/priceDrop")
    ItemResponse updateInvalidPriceDrop(
            @Path("key") long itemId,
            @Field("status") String dropType,
            @Field("invalidReason") String reason
    );

    @FormUrlEncoded
    @PUT("/items/{key}/priceDrop")
    ItemResponse updatePriceDrop(
            @Path("key") long itemId,
            @Field("status") String dropType
    );

    @FormUrlEncoded
    @PUT("/items/{key}/priceDrop")
    ItemResponse updateReceivedPriceDrop(
            @Path("key") long itemId,
            @Field("status") String dropType,
            @Field("receivedDate") String receivedDate
    );

    @FormUrlEncoded
    @PUT("/items/{key}/priceDrop")
    ItemResponse updateRequestedPriceDrop(
            @Path("key") long itemId,
            @Field("status") String dropType,
            @Field("requestedDate") String date,
            @Field("requester") String requester
    );

    @DELETE("/items/{key}/priceDrop")
    Result deletePriceDrop(@Path("key") long itemId);

    /**
     * The item id is sent as a string form field, unlike the numeric path keys used elsewhere in
     * this interface.
     */
    @FormUrlEncoded
    @POST("/actions/sendRefundRequest")
    Result sendRefundRequest(@Field("item") String itemId);
}
