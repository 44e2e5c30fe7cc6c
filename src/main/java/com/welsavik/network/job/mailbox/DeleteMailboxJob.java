/*
 * Deletes a mailbox on the server and then removes its items, orders and mailbox row from local
 * storage, posting a DeletedMailboxEvent. Local rows are only removed after the server call
 * returns. A Retrofit error becomes a network exception, which allows up to three retries.
 */
package com.welsavik.network.job.mailbox;

import com.welsavik.common.model.Mailbox;
import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class DeleteMailboxJob extends BaseJob {
    public static final String TAG = "DeleteMailboxJob";
    public Mailbox mMailbox;

    /**
     * On failure the mailbox is null, so listeners must check isSuccess before reading it.
     */
    public static class DeletedMailboxEvent {
        private final boolean mSuccess;
        private final Mailbox mMailbox;

        public DeletedMailboxEvent (boolean success, Mailbox mailbox) {
            mMailbox = mailbox;
            mSuccess = success;
        }

        public Mailbox getMailbox() {
            return mMailbox;
        }

        public boolean isSuccess () {
            return mSuccess;
        }
    }

    public static class Builder {
        /**
         * Defaults to 1 unless setPriority is called.
         */
        public int priority = 1;
        public Mailbox mailbox;

        public Builder setMailbox (Mailbox mailbox) {
            this.mailbox = mailbox;
            return this;
        }

        public Builder setPriority (int priority) {
            this.priority = priority;
            return this;
        }

        public DeleteMailboxJob build () {
            return new DeleteMailboxJob(priority, mailbox);
        }
    }

    private DeleteMailboxJob (int priority, Mailbox mailbox) {
        super(createDefaultParams(priority));
        mMailbox = mailbox;
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // Cancellation reports failure without the mailbox.
        mEventBus.post(new DeletedMailboxEvent(false, null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            long mailboxKey = mMailbox.getKey();
            // The server call comes first, so a failure leaves all local data in place for a
            // retry.
            mApiServiceFactory.provideMailboxService().deleteMailbox(mailboxKey);
            // Items and orders are removed by mailbox key before the mailbox row, in the same
            // order CreateMailboxJob uses for stale mailboxes.
            mDaoFactory.getItemDao().deleteItemsByMailboxId(mailboxKey);
            mDaoFactory.getOrderDao().deleteByMailboxId(mailboxKey);
            mDaoFactory.getMailboxDao().deleteMailbox(mMailbox);
            mEventBus.post(new DeletedMailboxEvent(true, mMailbox));
        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }
}
