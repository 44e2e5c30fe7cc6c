/*
 * Sends the value of a mailbox's hasAmazonCredentials() to the server under the mailbox's key,
 * then saves that same mailbox locally and posts a success event. A cancelled job posts a failure
 * event. Instances come only from the Builder, because the constructor is private.
 */
package com.welsavik.network.job.mailbox;

import com.welsavik.common.model.Mailbox;
import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class UpdateMailboxAmazonStatusJob extends BaseJob {

  public Mailbox mMailbox;

  @Override
  public void onCancel(int cancelReason, Throwable throwable) {
    mEventBus.post(new UpdatedMailboxAmazonStatusEvent(false));
  }

  @Override
  public void onRun() throws Throwable {
    try {
      // If the Builder never set a mailbox, mMailbox is null and this throws a
      // NullPointerException.
      long mailboxId = mMailbox.getKey();

      // The server update comes before the local save, so a RetrofitError leaves both the database
      // and the event bus untouched.
      mApiServiceFactory.provideMailboxService().updateMailbox(
        mailboxId,
        mMailbox.hasAmazonCredentials());

      mDaoFactory.getMailboxDao().saveMailbox(mMailbox);

      mEventBus.post(new UpdatedMailboxAmazonStatusEvent(true));

    } catch (RetrofitError e) {
      throw createNetworkException(e);
    }
  }

  @Override
  public int getRetryLimit() {
    return 3;
  }

  @Override
  public void onAdded() {

  }


  public static class UpdatedMailboxAmazonStatusEvent {

    private final boolean mSuccess;

    public UpdatedMailboxAmazonStatusEvent(boolean success) {
      this.mSuccess = success;
    }

    public boolean isSuccess() {
      return mSuccess;
    }

  }

  private UpdateMailboxAmazonStatusJob(int priority, Mailbox mailbox) {
    super(createDefaultParams(priority));
    mMailbox = mailbox;
  }


  public static class Builder {

    /**
     * Defaults to 1 when setPriority is not called.
     */
    public int priority = 1;
    public Mailbox mailbox;

    public UpdateMailboxAmazonStatusJob build() {
      return new UpdateMailboxAmazonStatusJob(priority, mailbox);
    }

    public Builder setPriority(int priority) {
      this.priority = priority;
      return this;
    }

    public Builder setMailbox(Mailbox mailbox) {
      this.mailbox = mailbox;
      return this;
    }

  }
}
