/*
 * Fetches an email's metadata as a converted EmailResponse, and its content as a raw Response
 * whose body the caller reads directly.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.EmailResponse;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public interface EmailService {
    @GET("/emails/{key}")
    EmailResponse getEmail(
            @Path("key") long key
    );

    @GET("/emails/{key}/content")
    Response getEmailContent(
            @Path("key") long key
    );
}
