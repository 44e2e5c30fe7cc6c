/*
 * Sends an item's image URL to the server, saves the item locally and posts an
 * UpdatedItemImageEvent. A null item gives a failure event without any network call. A
 * RetrofitError is rethrown as a network exception, and onCancel posts a failure event that
 * carries the item.
 */
package com.welsavik.network.job.item;

import com.welsavik.common.model.Item;
import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class UpdateItemImageJob extends BaseJob {
    public final String TAG = "UpdateItemImageJob";
    public Item mItem;

    private UpdateItemImageJob(int priority, Item item) {
        super(createDefaultParams(priority));
        mItem = item;
    }

    @Override public void onAdded() {
    }

    @Override public void onRun() throws Throwable {
        try {
            if (mItem != null) {
                mApiServiceFactory.provideItemService()
                        .updateItemImage(mItem.getKey(), mItem.getImageUrl());
                // Runs only after the server call returns, so a failed request leaves the local
                // row untouched.
                mDaoFactory.getItemDao().saveItem(mItem);
                mEventBus.post(new UpdatedItemImageEvent(true, mItem));
            } else {
                mEventBus.post(new UpdatedItemImageEvent(false, null));
            }
        } catch (RetrofitError ex) {
            throw createNetworkException(ex);
        }
    }

    @Override public int getRetryLimit() {
        return 3;
    }

    @Override public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new UpdatedItemImageEvent(false, mItem));
    }

    public static class UpdatedItemImageEvent {
        private final boolean success;
        private final Item item;

        public UpdatedItemImageEvent(boolean success, Item item) {
            this.success = success;
            this.item = item;
        }

        public Item getItem() {
            return item;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Priority defaults to 1. If setItem is never called, the item stays null and the job posts a
     * failure event.
     */
    public static class Builder {
        private int priority = 1;
        private Item item;

        public UpdateItemImageJob build() {
            return new UpdateItemImageJob(priority, item);
        }

        public Builder setItem(Item item) {
            this.item = item;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
    }
}
