/*
 * Syncs the local mailbox table with the server's mailbox list. Every mailbox the server returns
 * is saved, and each local mailbox whose key the server no longer returns is deleted along with
 * its items and orders. After the sync, a success event carries the server's list and its current
 * time. A cancelled job posts a failure event with a null list and time 0. Retrofit errors are
 * rethrown through createNetworkException.
 */
package com.welsavik.network.job.mailbox;

import com.welsavik.common.model.Mailbox;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.MailboxesResponse;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import retrofit.RetrofitError;

public class FetchMailboxJob extends BaseJob {

  public FetchMailboxJob(int priority) {
    super(createDefaultParams(priority));
  }

  @Override
  public void onAdded() {
  }

  @Override
  public void onRun() throws Throwable {
    try {
      MailboxesResponse response = mApiServiceFactory.provideMailboxService().getMailboxes();

      List<Mailbox> mailboxes = response.getResult();
      Collection<Mailbox> mailboxesInDb = mDaoFactory.getMailboxDao().getMailboxes(true);
      // Local mailboxes are indexed by key, and each key the server returns is then removed from
      // the map, so whatever remains is the delete set. For example, local keys 1, 2, 3 and server
      // keys 1, 3 leave only key 2 to delete.
      Map<Long, Mailbox> mailboxMap = new HashMap<Long, Mailbox>();

      for (Mailbox mailbox : mailboxesInDb) {
        mailboxMap.put(mailbox.getKey(), mailbox);
      }
      // A null result skips saving, deleting and the event alike. An empty but non-null list
      // deletes every local mailbox.
      if (mailboxes != null) {
        for (Mailbox mailbox : mailboxes) {
          mDaoFactory.getMailboxDao().saveMailbox(mailbox);
          mailboxMap.remove(mailbox.getKey());
        }

        // Whatever is left was not returned by the server and is removed locally
        Timber.tag(TAG).v("mailboxToDelete size " + mailboxMap.size());
        for (Long key : mailboxMap.keySet()) {
          Timber.tag(TAG).v("mailbox to delete " + mailboxMap.get(key).getEmail());
          mDaoFactory.getItemDao().deleteItemsByMailboxId(key);
          mDaoFactory.getOrderDao().deleteByMailboxId(key);
          mDaoFactory.getMailboxDao().deleteMailbox(mailboxMap.get(key));
        }

        mEventBus.post(new FetchedMailboxesEvent(true, mailboxes, response.getCurrentTime()));
      }


    } catch (RetrofitError e) {
      throw createNetworkException(e);
    }
  }

  @Override
  public void onCancel(int cancelReason, Throwable throwable) {
    mEventBus.post(new FetchedMailboxesEvent(false, null, 0));
  }

  @Override
  public int getRetryLimit() {
    return 3;
  }

  public static class FetchedMailboxesEvent {

    private final boolean success;
    private final List<Mailbox> mailboxes;
    private final long serverTime;

    public FetchedMailboxesEvent(boolean success, List<Mailbox> mailboxes, long serverTime) {
      this.success = success;
      this.mailboxes = mailboxes;
      this.serverTime = serverTime;
    }

    public List<Mailbox> getMailboxes() {
      return mailboxes;
    }

    public long getServerTime() {
      return serverTime;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  public static final String TAG = "FetchMailboxJob";
}
