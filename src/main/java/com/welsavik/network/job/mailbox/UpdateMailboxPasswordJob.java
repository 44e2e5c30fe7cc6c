/*
 * Re-links an existing mailbox with whichever credential the Builder supplied, checked in the
 * order password, mailbox authorization token, googleAccessCode, so only the first non-null one is
 * used. A server reply without an error marks the stored mailbox with the same email as status 200
 * and posts a success event. A reply carrying an error, or a job with no credential at all, posts
 * a failure event with the provider and mailbox attached. The retry limit is 0, and cancellation
 * posts a failure with a generic error.
 */
package com.welsavik.network.job.mailbox;

import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.AuthorizeMailboxResponse;
import com.welsavik.network.response.Error;
import com.welsavik.network.response.MailboxResponse;

import timber.log.Timber;

import retrofit.RetrofitError;

public class UpdateMailboxPasswordJob extends AbstractMailboxJob {

  public final Mailbox mMailbox;
  public final String mPassword;
  public final String mMailboxAuthorizationToken;
  public final String googleAccessCode;

  public UpdateMailboxPasswordJob(
    int priority,
    Mailbox mailbox,
    String password,
    String mailboxAuthorizationToken,
    String googleAccessCode) {

    super(createDefaultParams(priority));
    mMailbox = mailbox;
    mPassword = password;
    mMailboxAuthorizationToken = mailboxAuthorizationToken;
    this.googleAccessCode = googleAccessCode;
  }

  @Override
  public void onCancel(int cancelReason, Throwable throwable) {
    // The provider is looked up again here because onRun keeps it only in a local variable. As in
    // onRun, the key is narrowed to int for findById.
    Provider provider = mDaoFactory.getProviderDao().findById((int) mMailbox.getProvider().getKey());
    mEventBus.post(new UpdatedMailboxPasswordEvent(false, provider, mMailbox, new Error("Unexpected Error")));
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    final Provider provider = mDaoFactory.getProviderDao().findById((int) mMailbox.getProvider().getKey());

    MailboxResponse response = null;
    try {
      // For example, with both a password and googleAccessCode set, only the password request is
      // sent.
      if (mPassword != null) {
        response = mApiServiceFactory.provideMailboxService().updateMailboxPassword(mMailbox.getKey(), mPassword);
      } else if (mMailboxAuthorizationToken != null) {
        response = updateMailboxWithMailboxAuthorizeToken(mMailbox.getKey(), mMailboxAuthorizationToken);
      } else if (googleAccessCode != null) {
        // The href is the API endpoint joined with "/providers/" and the provider id, and it is
        // the address authorizeMailbox is called with.
        String href = createHref(mApiServiceFactory.getApiEndPoint(), "/providers/", provider.getId());
        AuthorizeMailboxResponse authorizeMailboxResponse = authorizeMailbox(href, googleAccessCode);

        // An authorization error is copied into an empty MailboxResponse so the shared handling
        // below reports it as a failure, without calling the mailbox service.
        if (authorizeMailboxResponse.getError() != null) {
          response = new MailboxResponse();
          response.setError(authorizeMailboxResponse.getError());
        } else {
          response = mApiServiceFactory.provideMailboxService()
                                       .updateOauthMailboxPassword(mMailbox.getKey(),
                                                                   authorizeMailboxResponse.getResult()
                                                                                           .getMailboxAuthorizationToken());
        }
      }

      // response stays null only when all three credentials are null.
      if (response != null) {
        Timber.tag(TAG).v("link mailbox response error: " + response.getError());

        if (response.getError() == null) {
          // The stored row found by email is the one updated, not mMailbox, so the event below
          // carries the unmodified mailbox. With no stored match nothing is saved, but success is
          // still posted.
          Mailbox connectedMailbox = mDaoFactory.getMailboxDao().findByEmail(mMailbox.getEmail());
          if (connectedMailbox != null) {
            connectedMailbox.getStatus().setCode(200);
            mDaoFactory.getMailboxDao().saveMailbox(connectedMailbox);
          }

          mEventBus.post(new UpdatedMailboxPasswordEvent(true, provider, mMailbox, null));
        } else {
          mEventBus.post(new UpdatedMailboxPasswordEvent(false, provider, mMailbox, response.getError()));
        }
      } else {
        mEventBus.post(new UpdatedMailboxPasswordEvent(false, provider, mMailbox, new Error("Unexpected Error")));
      }
    } catch (RetrofitError e) {
      throw createNetworkException(e);
    }
  }

  @Override
  public int getRetryLimit() {
    return 0;
  }

  public static class UpdatedMailboxPasswordEvent {

    private final boolean success;
    private final Provider provider;
    private final Mailbox mailbox;
    private final Error error;

    public UpdatedMailboxPasswordEvent(boolean success, Provider provider, Mailbox mailbox, Error error) {
      this.success = success;
      this.provider = provider;
      this.mailbox = mailbox;
      this.error = error;
    }

    public Error getError() {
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

  /**
   * Priority defaults to 1 and every credential defaults to null; building with no credential
   * leads onRun to post the generic failure.
   */
  public static class Builder {

    public int priority = 1;

    public Mailbox mailbox;
    public String password;
    public String mailboxAuthorizationToken;
    public String googleAccessCode;

    public UpdateMailboxPasswordJob build() {
      return new UpdateMailboxPasswordJob(priority, mailbox, password, mailboxAuthorizationToken, googleAccessCode);
    }

    public Builder setGoogleAccessCode(String googleAccessCode) {
      this.googleAccessCode = googleAccessCode;
      return this;
    }

    public Builder setMailbox(Mailbox mailbox) {
      this.mailbox = mailbox;
      return this;
    }

    public Builder setMailboxAuthorizationToken(String mailboxAuthorizationToken) {
      this.mailboxAuthorizationToken = mailboxAuthorizationToken;
      return this;
    }

    public Builder setPassword(String password) {
      this.password = password;
      return this;
    }

    public Builder setPriority(int priority) {
      this.priority = priority;
      return this;
    }

  }

  public static final String TAG = "UpdateMBPasswordJob";

}
