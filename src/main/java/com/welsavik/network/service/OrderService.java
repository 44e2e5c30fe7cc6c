/*
 * Declares the order calls: paged listing, fetching, creating, deleting, updating and pinning.
 * Each overload sends only the query parameters or form fields it declares, so the shorter
 * overloads leave those values out of the request.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.OrderResponse;
import com.welsavik.network.response.OrdersResponse;
import com.welsavik.network.response.Result;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface OrderService {
    @GET("/orders")
    OrdersResponse getOrders(
            @Query("since") long since,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("expand") String expand,
            @Query("filter") String filter
    );

    /**
     * showDeleted is a String here, so passing null leaves it off; the shorter overload never
     * sends it.
     */
    @GET("/orders")
    OrdersResponse getOrders(
            @Query("since") long since,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("expand") String expand,
            @Query("filter") String filter,
            @Query("showDeleted") String showDeleted
    );

    @GET("/orders/{key}")
    OrderResponse getOrder(@Path("key") long key);

    /**
     * A null expand or showDeleted is left off the query string.
     */
    @GET("/orders/{key}")
    OrderResponse getOrder(@Path("key") long key, @Query("expand") String expand, @Query("showDeleted") String showDeleted);

    /**
     * orderTotal, orderTax and shippingCost are ints and are always sent; a value of 0 is sent as
     * "0", not left out.
     */
    @FormUrlEncoded
    @POST("/orders")
    OrderResponse addOrder(
            @Field("merchant") String merchant,
            @Field("orderNumber") String orderNumber,
            @Field("purchaseType") String purchaseType,
            @Field("orderTotal") int orderTotal,
            @Field("orderDate") String orderDate,
            @Field("orderTax") int orderTax,
            @Field("shippingCost") int shippingCost
    );

    @DELETE("/orders/{key}")
    Result deleteOrder(@Path("key") long orderId);

    /**
     * This overload sends no total, tax or shipping fields, so those values are not part of the
     * request.
     */
    @FormUrlEncoded
    @PUT("/orders/{key}")
    OrderResponse updateOrder(
            @Path("key") long key,
            @Field(value = "merchant") String merchant,
            @Field(value = "orderNumber") String orderNumber,
            @Field(value = "purchaseType") String purchaseType,
            @Field(value = "orderDate") String orderDate
    );

    /**
     * Adds total, tax and shipping to the shorter overload's fields; as primitives they are always
     * sent.
     */
    @FormUrlEncoded
    @PUT("/orders/{key}")
    OrderResponse updateOrder(
            @Path("key") long key,
            @Field(value = "merchant") String merchant,
            @Field(value = "orderNumber") String orderNumber,
            @Field(value = "purchaseType") String purchaseType,
            @Field(value = "orderDate") String orderDate,
            @Field(value = "orderTotal") int total,
            @Field(value = "orderTax") int tax,
            @Field(value = "shippingCost") int shipping
    );

    /**
     * Sends only the pinned flag to the order's path and reads the reply as a Result, not an
     * OrderResponse.
     */
    @FormUrlEncoded
    @PUT("/orders/{key}")
    Result pinOrder(
            @Path("key") long key,
            @Field(value = "pinned") boolean pinned
    );

}
