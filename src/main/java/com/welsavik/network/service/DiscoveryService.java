/*
 * Looks up one service description by integer id, for example 7 yields /ds/discoveryservices/7.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.ServiceResponse;

import retrofit.http.GET;
import retrofit.http.Path;

public interface DiscoveryService {
    @GET("/ds/discoveryservices/{serviceId}")
    ServiceResponse discoverService(
            @Path("serviceId") int serviceId
    );
}
