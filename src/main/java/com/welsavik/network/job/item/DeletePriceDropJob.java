/*
 * Removes an item's price drop in the same optimistic way. onAdded marks the PriceDrop deleted,
 * saves it and posts Added. onRun calls the server's deletePriceDrop and posts Run. onCancel
 * unmarks the drop, saves it and posts Cancelled. Every event here carries the PriceDrop,
 * including the Cancelled one.
 */
package com.welsavik.network.job.item;

import com.welsavik.common.model.PriceDrop;
import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class DeletePriceDropJob extends BaseJob {

	public final String TAG = "DeletePriceDropJob";
	public PriceDrop mPriceDrop;

	private DeletePriceDropJob(int priority, PriceDrop priceDrop) {
		super(createDefaultParams(priority));

		this.mPriceDrop = priceDrop;
	}

	@Override
	public void onAdded() {
		// The deleted flag is saved locally before any server call is made, and onCancel reverses
		// it.
		mPriceDrop.setDeleted(true);
		mDaoFactory.getItemPriceDropDao().savePriceDrop(mPriceDrop);
		mEventBus.post(new DeletedPriceDropEvent(Status.Added, mPriceDrop));
	}

	@Override
	public void onCancel(int i, Throwable throwable) {
		mPriceDrop.setDeleted(false);
		mDaoFactory.getItemPriceDropDao().savePriceDrop(mPriceDrop);
		mEventBus.post(new DeletedPriceDropEvent(Status.Cancelled, mPriceDrop));
	}

	@Override
	public void onRun() throws Throwable {
		try {
			// The server call is keyed by the owning item's key, not by the price drop itself, so
			// getItem() must be set on the PriceDrop before the job runs.
			mApiServiceFactory.provideItemService().deletePriceDrop(mPriceDrop.getItem().getKey());
			mEventBus.post(new DeletedPriceDropEvent(Status.Run, mPriceDrop));
		} catch (RetrofitError retrofitError) {
			throw createNetworkException(retrofitError);
		}
	}

	@Override
	public int getRetryLimit() {
		return 3;
	}

	public static class DeletedPriceDropEvent {
		private final PriceDrop priceDrop;
		private final Status status;

		public DeletedPriceDropEvent(Status status, PriceDrop priceDrop) {
			this.status = status;
			this.priceDrop = priceDrop;
		}

		public PriceDrop getPriceDrop() {
			return priceDrop;
		}

		public Status getStatus() {
			return status;
		}
	}

	public static class Builder {
		private int priority = 1;
		private PriceDrop priceDrop = null;

		public Builder() {
		}

		public DeletePriceDropJob build() {
			return new DeletePriceDropJob(priority, priceDrop);
		}

		public Builder setPriceDrop(PriceDrop priceDrop) {
			this.priceDrop = priceDrop;
			return this;
		}

		public Builder setPriority(int priority) {
			this.priority = priority;
			return this;
		}
	}
}
