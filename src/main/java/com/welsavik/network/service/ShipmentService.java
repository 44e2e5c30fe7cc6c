package com.welsavik.network.service;

import com.welsavik.network.response.Result;
import com.welsavik.network.response.ShipmentResponse;
import com.welsavik.network.response.ShipmentsResponse;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ShipmentService {
    /**
     * offset and limit are always sent. expand is dropped when null.
     */
    @GET("/shipments")
    ShipmentsResponse getShipments(
            @Query("since") long since,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("expand") String expand,
            @Query("showDeleted") boolean showDeleted,
            @Query("recent") boolean recent
    );

    @GET("/shipments/{key}")
    ShipmentResponse getShipment(@Path("key") long key, @Query("expand") String expand);

    /**
     * shipper, order and item are hrefs. A null argument is left out of the form body.
     */
    @FormUrlEncoded
    @POST("/shipments")
    ShipmentResponse addShipment(
            @Field("shipper") String shipper,
            @Field("trackingNumber") String trackingNumber,
            @Field("description") String description,
            @Field("order") String order,
            @Field("item") String item,
            @Field("status") Integer status,
            @Field("receivedDate") String receivedDate,
            @Field("returned") Boolean returned
    );

    @FormUrlEncoded
    @PUT("/shipments/{key}")
    ShipmentResponse updateShipment(
            @Path("key") long key,
            @Field("trackingNumber") String trackingNumber,
            @Field("shipper") String shipper,
            @Field("status") int status,
            @Field("receivedDate") String receivedDate,
            @Field("description") String description,
            @Field("order") String order,
            @Field("item") String item,
            @Field("updateOwner") boolean updateOwner
    );

    @FormUrlEncoded
    @PUT("/shipments/{key}")
    ShipmentResponse updateShipmentStatus(
            @Path("key") long key,
            @Field("status") int status,
            @Field("receivedDate") String receivedDate
    );

    @DELETE("/shipments/{key}")
    Result deleteShipment(@Path("key") long key);

    @FormUrlEncoded
    @POST("/shipments/{key}/items")
    ShipmentResponse addItemToShipment(@Path("key") long key, @Field("item") String item);

    /**
     * recipientEmails is one comma-separated string.
     */
    @FormUrlEncoded
    @POST("/shipments/{key}/shares")
    ShipmentResponse shareShipment(
            @Path("key") long key,
            @Field("recipientEmails") String recipientEmails,
            @Field("message") String message,
            @Field("themeId") int themeId,
            @Field("includeTracking") boolean includeTracking,
            @Field("includeHistory") boolean includeHistory,
            @Field("includeMerchant") boolean includeMerchant,
            @Field("includeItems") boolean includeItems
    );
}
