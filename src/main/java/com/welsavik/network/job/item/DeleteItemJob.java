/*
 * Deletes an item optimistically. When the job is added, it marks the item deleted, saves it
 * locally and posts an Added event. onRun asks the server to delete the item by its key and posts
 * Run. onCancel clears the flag, saves again and posts Cancelled, so subscribers can follow all
 * three stages through the status carried in DeletedItemEvent.
 */
package com.welsavik.network.job.item;

import com.welsavik.common.model.Item;
import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class DeleteItemJob extends BaseJob {
	public final String TAG = "DeleteItemJob";
	public Item mItem;

	private DeleteItemJob(int priority, Item item) {
		super(createDefaultParams(priority));
		this.mItem = item;
	}

	@Override
	public void onAdded() {
		mItem.setDeleted(true);
		mDaoFactory.getItemDao().saveItem(mItem);
		mEventBus.post(new DeletedItemEvent(Status.Added, mItem));
	}

	@Override
	public void onCancel(int i, Throwable throwable) {
		mItem.setDeleted(false);
		mDaoFactory.getItemDao().saveItem(mItem);
		// The Cancelled event carries a null item, unlike the Added and Run events, so subscribers
		// must not read the item for this status.
		mEventBus.post(new DeletedItemEvent(Status.Cancelled, null));
	}

	@Override
	public void onRun() throws Throwable {
		try {
			mApiServiceFactory.provideItemService().deleteItem(mItem.getKey());

			mEventBus.post(new DeletedItemEvent(Status.Run, mItem));
		} catch (RetrofitError retrofitError) {
			throw createNetworkException(retrofitError);
		}
	}

	@Override
	public int getRetryLimit() {
		return 3;
	}

	public static class DeletedItemEvent {
		private final Item item;
		private final BaseJob.Status status;

		public DeletedItemEvent(BaseJob.Status status, Item item) {
			this.status = status;
			this.item = item;
		}

		public Item getItem() {
			return item;
		}

		public BaseJob.Status getStatus() {
			return status;
		}
	}

	public static class Builder {
		private int priority = 1;
		private Item item = null;

		public DeleteItemJob build() {
			return new DeleteItemJob(priority, item);
		}

		public DeleteItemJob.Builder setItem(Item item) {
			this.item = item;
			return this;
		}

		public DeleteItemJob.Builder setPriority(int priority) {
			this.priority = priority;
			return this;
		}
	}
}
