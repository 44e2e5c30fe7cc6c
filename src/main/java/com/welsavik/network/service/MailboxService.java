/*
 * Declares the mailbox calls: listing, adding by OAuth token or by email and password, authorizing
 * with a provider code, updating credentials or flags, and deleting. The overloads of getMailboxes
 * and addMailbox are told apart only by their parameter lists.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.AuthorizeMailboxResponse;
import com.welsavik.network.response.MailboxResponse;
import com.welsavik.network.response.MailboxesResponse;
import com.welsavik.network.response.Result;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MailboxService {
    /**
     * The flag is always sent, since it is a primitive.
     */
    @GET("/mailboxes")
    MailboxesResponse getMailboxes(@Query("includeFullOnboardingStatus") boolean includeFullOnboardingStatus);

    /**
     * This overload takes no arguments; showInvisible=true is fixed in the path.
     */
    @GET("/mailboxes?showInvisible=true")
    MailboxesResponse getMailboxes();

    @FormUrlEncoded
    @POST("/mailboxes")
    MailboxResponse addMailbox(
            @Field("provider") String provider,
            @Field("mailboxAuthorizationToken") String authCode
    );

    /**
     * Same path as the token overload; this one sends email and password form fields instead of an
     * authorization token.
     */
    @FormUrlEncoded
    @POST("/mailboxes")
    MailboxResponse addMailbox(
            @Field("provider") String provider,
            @Field("email") String email,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST("/actions/authorizeMailbox")
    AuthorizeMailboxResponse authorizeMailbox(@Field("provider") String serviceProvider, @Field("code") String authCode);

    /**
     * The three updateMailbox* PUTs share one path and send one field each: a password, an
     * authorization token, or hasAmazonCredentials.
     */
    @FormUrlEncoded
    @PUT("/mailboxes/{key}")
    MailboxResponse updateMailboxPassword(
            @Path("key") long mailboxId,
            @Field("password") String password
    );

    @FormUrlEncoded
    @PUT("/mailboxes/{key}")
    MailboxResponse updateOauthMailboxPassword(
            @Path("key") long mailboxId,
            @Field("mailboxAuthorizationToken") String authCode
    );

    /**
     * hasAmazonCredentials is boxed, so null leaves the field out of the form.
     */
    @FormUrlEncoded
    @PUT("/mailboxes/{key}")
    MailboxResponse updateMailbox(
            @Path("key") long mailboxId,
            @Field("hasAmazonCredentials") Boolean hasAmazonCredentials
    );

    @DELETE("/mailboxes/{key}")
    Result deleteMailbox(@Path("key") long mailboxId);
}
