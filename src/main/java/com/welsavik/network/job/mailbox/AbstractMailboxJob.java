/*
 * Shared mailbox calls for jobs that add or reauthorize a mailbox. Each helper turns an HTTP error
 * response into a response object with an Error set, so callers check getError() instead of
 * catching. A RetrofitError with no HTTP response, such as a network failure, is rethrown.
 * authorizeMailbox maps 4xx and 5xx to a fixed message. The three mailbox helpers read a 4xx body
 * as a MailboxResponse and fall back to an "Unexpected Error" response otherwise.
 */
package com.welsavik.network.job.mailbox;

import com.birbit.android.jobqueue.Params;
import com.google.gson.Gson;
import com.welsavik.network.ResponseConverter;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.AuthorizeMailboxResponse;
import com.welsavik.network.response.MailboxResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class AbstractMailboxJob extends BaseJob {
    public AbstractMailboxJob(Params params) {
        super(params);
    }


    /**
     * Handles 400 through 599 with a fixed message. A RetrofitError whose status is outside that
     * range, for example 302, sets nothing, so null is returned.
     */
    public AuthorizeMailboxResponse authorizeMailbox(String providerHref, String googleAccessCode) throws RetrofitError {
        AuthorizeMailboxResponse response = null;
        try {
            response = mApiServiceFactory.provideMailboxService().authorizeMailbox(providerHref, googleAccessCode);
        } catch (RetrofitError retrofitError) {
            Response errorResponse = retrofitError.getResponse();
            // -1 is only produced when there is no response, and that case is rethrown before any
            // range test.
            int statusCode = errorResponse != null ? errorResponse.getStatus() : -1;
            if (errorResponse == null) {
                throw retrofitError;
            } else if (statusCode >= 400 && statusCode < 600) {
                response = new AuthorizeMailboxResponse();
                response.setError(new com.welsavik.network.response.Error("Sorry, there was an error logging into Google. Try again."));
            }
        }
        return response;
    }

    /**
     * The result is never null when an HTTP response exists. A 404 gives the server's parsed body,
     * while a 503 or an unreadable 4xx body gives an "Unexpected Error" response.
     */
    public MailboxResponse createMailbox(String providerHref, String email, String password) {
        MailboxResponse response = null;
        try {
            response = mApiServiceFactory.provideMailboxService().addMailbox(providerHref, email, password);
        } catch (RetrofitError retrofitError) {
            Response errorResponse = retrofitError.getResponse();
            int statusCode = errorResponse != null ? errorResponse.getStatus() : -1;
            if (errorResponse == null) {
                throw retrofitError;
            } else if (statusCode >= 400 && statusCode < 500) {
                try {
                    ResponseConverter responseConverter = new ResponseConverter(new Gson());
                    // A 4xx body is read as a MailboxResponse so the server's own error message
                    // reaches the caller.
                    response = (MailboxResponse) responseConverter.fromBody(errorResponse.getBody(), MailboxResponse.class);
                } catch (Exception e) {
                }
            }
            if (response == null) {
                response = new MailboxResponse();
                response.setError(new com.welsavik.network.response.Error("Unexpected Error"));
            }
        }
        return response;
    }

    /**
     * Same error handling as createMailbox, but adds the mailbox with an authorization token
     * instead of an email and password.
     */
    public MailboxResponse createMailboxWithMailboxAuthorizeToken(String providerHref, String mailboxAuthorizeToken) throws RetrofitError {
        MailboxResponse response = null;
        try {
            response = mApiServiceFactory.provideMailboxService().addMailbox(providerHref, mailboxAuthorizeToken);
        } catch (RetrofitError retrofitError) {
            Response errorResponse = retrofitError.getResponse();
            int statusCode = errorResponse != null ? errorResponse.getStatus() : -1;
            if (errorResponse == null) {
                throw retrofitError;
            } else if (statusCode >= 400 && statusCode < 500) {
                try {
                    ResponseConverter responseConverter = new ResponseConverter(new Gson());
                    response = (MailboxResponse) responseConverter.fromBody(errorResponse.getBody(), MailboxResponse.class);
                } catch (Exception e) {
                }
            }
            if (response == null) {
                response = new MailboxResponse();
                response.setError(new com.welsavik.network.response.Error("Unexpected Error"));
            }
        }
        return response;
    }

    /**
     * Same error handling as createMailbox, applied to an existing mailbox identified by its key.
     */
    public MailboxResponse updateMailboxWithMailboxAuthorizeToken(long mailboxKey, String mailboxAuthorizeToken) throws RetrofitError {
        MailboxResponse response = null;
        try {
            response = mApiServiceFactory.provideMailboxService().updateOauthMailboxPassword(mailboxKey, mailboxAuthorizeToken);
        } catch (RetrofitError retrofitError) {
            Response errorResponse = retrofitError.getResponse();
            int statusCode = errorResponse != null ? errorResponse.getStatus() : -1;
            if (errorResponse == null) {
                throw retrofitError;
            } else if (statusCode >= 400 && statusCode < 500) {
                try {
                    ResponseConverter responseConverter = new ResponseConverter(new Gson());
                    response = (MailboxResponse) responseConverter.fromBody(errorResponse.getBody(), MailboxResponse.class);
                } catch (Exception e) {
                }
            }
            if (response == null) {
                response = new MailboxResponse();
                response.setError(new com.welsavik.network.response.Error("Unexpected Error"));
            }
        }
        return response;
    }
}
