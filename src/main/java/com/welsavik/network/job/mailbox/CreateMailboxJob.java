/*
 * Creates a mailbox in one of three ways, tried in order: email and password, an existing
 * authorization token, or a Google access code. The code is first exchanged for a token, then the
 * mailbox is added with that token. After a successful add it fetches the server's mailbox list
 * and saves every mailbox. It then deletes local mailboxes missing from that list, together with
 * their items and orders. The outcome is posted as a CreatedMailboxEvent, and the job is never
 * retried. The response field is shared between onRun and handleErrorResponse.
 */
package com.welsavik.network.job.mailbox;

import com.google.gson.Gson;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.network.ResponseConverter;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.AuthorizeMailboxResponse;
import com.welsavik.network.response.MailboxResponse;
import com.welsavik.network.service.MailboxService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adds a mailbox for a provider and then syncs the locally stored mailboxes
 * with the list returned by the server.
 */
public class CreateMailboxJob extends AbstractMailboxJob {
    public static final String TAG = "CreateMailboxJob";
    public final Provider mProvider;
    /**
     * Only the first non-null of mEmail, mMailboxAuthorizationToken and mGoogleAccessCode decides
     * the path.
     */
    public final String mEmail, mPassword, mMailboxAuthorizationToken, mGoogleAccessCode;
    /**
     * Written by onRun and by handleErrorResponse, which only fills it while it is null.
     */
    private MailboxResponse response = null;

    /**
     * provider is set on every event, including failures, and error is null only on success.
     */
    public static class CreatedMailboxEvent {
        private final boolean success;
        private final Mailbox mailbox;
        private final Provider provider;
        private final com.welsavik.network.response.Error error;

        public CreatedMailboxEvent(boolean success, Mailbox mailbox, Provider provider, com.welsavik.network.response.Error error) {
            this.success = success;
            this.mailbox = mailbox;
            this.provider = provider;
            this.error = error;
        }

        public com.welsavik.network.response.Error getError() {
            return error;
        }

        public Mailbox getMailbox() {
            return mailbox;
        }

        public Provider getProvider() {
            return provider;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static class Builder {
        /**
         * Defaults to 1 unless setPriority is called.
         */
        public int priority = 1;
        public Provider provider;
        public String email;
        public String password;
        public String mailboxAuthorizationToken;
        public String googleAccessCode;

        public Builder setProvider (Provider provider) {
            this.provider = provider;
            return this;
        }

        public Builder setEmail (String email) {
            this.email = email;
            return this;
        }

        public Builder setPassword (String password) {
            this.password = password;
            return this;
        }

        public Builder setMailboxAuthorizationToken(String token) {
            this.mailboxAuthorizationToken = token;
            return this;
        }

        public Builder setGoogleAccessCode(String googleAccessCode) {
            this.googleAccessCode = googleAccessCode;
            return this;
        }

        public Builder setPriority (int priority) {
            this.priority = priority;
            return this;
        }

        public CreateMailboxJob build () {
            return new CreateMailboxJob(priority, provider, email, password, mailboxAuthorizationToken, googleAccessCode);
        }
    }

    private CreateMailboxJob (int priority, Provider provider, String email, String password, String mailboxAuthorizationToken, String googleAccessCode) {
        super(createDefaultParams(priority));
        mProvider = provider;
        mEmail = email;
        mPassword = password;
        mMailboxAuthorizationToken = mailboxAuthorizationToken;
        mGoogleAccessCode = googleAccessCode;
    }

    @Override
    public int getRetryLimit() {
        // Zero means a failed run is reported once through the event and not attempted again.
        return 0;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // Cancellation reports a generic error, since no server response is available.
        mEventBus.post(new CreatedMailboxEvent(false, null, mProvider, new com.welsavik.network.response.Error("Unexpected Error")));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            MailboxService service;
            String providerHref = createHref(mApiServiceFactory.getApiEndPoint(), "/providers/", mProvider.getId());

            // If all three inputs are null, response stays null and the "Unexpected Error" branch
            // below posts the failure.
            if (mEmail != null) {
                response = createMailbox(providerHref, mEmail, mPassword);
            } else if (mMailboxAuthorizationToken != null) {
                Timber.tag(TAG).v("createMailboxWithMailboxAuthorizeToken");
                response = createMailboxWithMailboxAuthorizeToken(providerHref, mMailboxAuthorizationToken);
            } else if (mGoogleAccessCode != null) {
                AuthorizeMailboxResponse authorizeMailboxResponse = authorizeMailbox(providerHref, mGoogleAccessCode);
                // An authorize error is wrapped in a MailboxResponse so the single error branch
                // below reports it.
                if (authorizeMailboxResponse.getError() != null) {
                    response = new MailboxResponse();
                    response.setError(authorizeMailboxResponse.getError());
                } else {
                    service = mApiServiceFactory.provideMailboxService();

                    // Called directly rather than through a helper, so an HTTP error here reaches
                    // the RetrofitError catch and handleErrorResponse.
                    response = service.addMailbox(providerHref, authorizeMailboxResponse.getResult().getMailboxAuthorizationToken());
                }
            }

            if (this.response != null) {
                if (response.getError() == null) {
                    Mailbox mailbox = response.getResult();
                    // A second server call. If it fails with a RetrofitError, the mailbox already
                    // added is reported through the catch as a failure.
                    List<Mailbox> mailboxes = mApiServiceFactory.provideMailboxService().getMailboxes().getResult();
                    Timber.tag(TAG).v("mEmail " + mEmail);

                    //Remove old mailboxes
                    Collection<Mailbox> oldMailbox = mDaoFactory.getMailboxDao().getMailboxes(true);
                    // Starts with every local mailbox and removes each one the server still lists.
                    // For local {1, 2, 3} and server {2, 3, 4}, it saves 2, 3 and 4 and deletes 1.
                    Map<Long, Mailbox> mailboxToDelete = new HashMap<Long, Mailbox>();
                    for (Mailbox mb : oldMailbox) {
                        mailboxToDelete.put(mb.getKey(), mb);
                    }

                    Timber.tag(TAG).v("fetch mailbox list : " + mailboxes.size());
                    for (Mailbox mb : mailboxes) {
                        mDaoFactory.getMailboxDao().saveMailbox(mb);
                        mailboxToDelete.remove(mb.getKey());
                    }
                    Timber.tag(TAG).v("mailboxToDelete size " + mailboxToDelete.size());
                    for (Long mailboxKey : mailboxToDelete.keySet()) {
                        Timber.tag(TAG).v("mailbox to delete " + mailboxToDelete.get(mailboxKey).getEmail());
                        // Items and orders of a removed mailbox are deleted before its mailbox
                        // row.
                        mDaoFactory.getItemDao().deleteItemsByMailboxId(mailboxKey);
                        mDaoFactory.getOrderDao().deleteByMailboxId(mailboxKey);
                        mDaoFactory.getMailboxDao().deleteMailbox(mailboxToDelete.get(mailboxKey));
                    }
                    // Sends the mailbox from the create response, not the copy from the fetched
                    // list.
                    mEventBus.post(new CreatedMailboxEvent(true, mailbox, mProvider, null));

                } else {
                    mEventBus.post(new CreatedMailboxEvent(false, null, mProvider, response.getError()));
                }
            } else {
                mEventBus.post(new CreatedMailboxEvent(false, null, mProvider, new com.welsavik.network.response.Error("Unexpected Error")));
            }
        } catch (RetrofitError error) {
            // Cleared so handleErrorResponse's null check does not keep a response from an earlier
            // step of this run.
            response = null;
            handleErrorResponse(error);
            mEventBus.post(new CreatedMailboxEvent(false, null, mProvider, response.getError()));
        }
    }

    /**
     * Only a 400 body is parsed. Any other status, or an unreadable body, gets an Error built from
     * the RetrofitError's message. With no HTTP response, response is left as it is.
     */
    private void handleErrorResponse(RetrofitError retrofitError) {
        Response error = retrofitError.getResponse();
        if (error != null) {
            if (error.getStatus() == 400) {
                ResponseConverter responseConverter = new ResponseConverter(new Gson());
                try {
                    response = (MailboxResponse) responseConverter.fromBody(error.getBody(), MailboxResponse.class);
                } catch (Exception e) {
                }
            }
            if (response == null) {
                response = new MailboxResponse();
                response.setError(new com.welsavik.network.response.Error(retrofitError.getMessage()));
            }
        }
    }
}
