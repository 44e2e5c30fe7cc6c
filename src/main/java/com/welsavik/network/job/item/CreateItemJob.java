/*
 * Creates an item on the server and, in the same run, optionally deletes a replaced item and
 * creates a shipment for the new one. onRun hands this work to ItemProcessor and
 * ShipmentProcessor, replacing mItem with the created item so the later steps use that version. It
 * then posts a CreatedItemEvent carrying the item. Builder assembles the job and rejects a missing
 * item.
 */
package com.welsavik.network.job.item;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Href;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Shipment;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.shipment.ShipmentProcessor;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class CreateItemJob extends BaseJob {
	public final String TAG = "CreateItemJob";

	public Item mItem;

	public Shipment mShipmentToAdd;
	public Item mItemToDelete;

	public CreateItemJob(int priority, Item item, Item itemToDelete,Shipment shipmentToAdd) {
		super(createDefaultParams(priority));

		this.mItem = item;

		this.mItemToDelete = itemToDelete;

		this.mShipmentToAdd = shipmentToAdd;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onCancel(int i, Throwable throwable) {
		mEventBus.post(new CreatedItemEvent(false,null));
	}

	@Override
	public void onRun() throws Throwable {
		try {
			ItemProcessor itemProcessor = new ItemProcessor();
			// mItem is replaced here by the created item, so the shipment step below links that
			// version rather than the one passed to the constructor.
			mItem = itemProcessor.createItemOnServer(mDaoFactory,mApiServiceFactory,mItem.getOrder(),mItem).get();

			//delete the given item if exists
			if (mItemToDelete != null) {
				// The replaced item is flagged deleted before deleteItemOnServer runs, so the
				// processor receives it already marked.
				mItemToDelete.setDeleted(true);
				//sync to delete on server
				itemProcessor.deleteItemOnServer(mDaoFactory,mApiServiceFactory,mItemToDelete);
			}

			//create shipment on server if one was given
			if (mShipmentToAdd != null) {
				Optional<Shipment> serverResponse = new ShipmentProcessor().createShipmentOnServer(mDaoFactory, mApiServiceFactory, mBulkOperator, mShipmentToAdd, null, mItem);
				// An absent shipment response is not treated as an error: the item is still posted
				// as created, only without a shipment link.
				if (serverResponse.isPresent()) {
					//link item to order and shipment
					itemProcessor.linkItemToOrderAndShipment(mDaoFactory, mItem, serverResponse.get());

					//re-link item to shipment
					ArrayList<Href> shipments = new ArrayList<>();
					Href href = new Href();
					href.setHref(serverResponse.get().getHref());
					shipments.add(href);
					// The item's shipments list is replaced by a single href to the new shipment,
					// and any earlier entries are dropped.
					mItem.setShipments(shipments);
				}
			}

			mEventBus.post(new CreatedItemEvent(true, mItem));
		} catch (RetrofitError retrofitError) {
			throw createNetworkException(retrofitError);
		}
	}

	@Override
	public int getRetryLimit() {
		// Returns 0 where the other jobs here return 3, so this multi-step create asks for no
		// retries.
		return 0;
	}

	public static class CreatedItemEvent {
		private final Item mItem;
		private final boolean mSuccess;

		public CreatedItemEvent(boolean success, Item item) {
			this.mItem = item;
			this.mSuccess = success;
		}

		public Item getItem() {
			return mItem;
		}

		public boolean isSuccess() {
			return mSuccess;
		}
	}

	public static class Builder {

		public int priority = 1;
		public Item item = null;

		public Item itemToDelete = null;
		public Shipment shipmentToAdd = null;

		public Builder(){
		}


		public CreateItemJob build() {
			// Only the item is required; priority defaults to 1 and the delete and shipment parts
			// stay null, which makes onRun skip them.
			if (item == null) {
				throw new IllegalArgumentException("item is missing");
			}
			return new CreateItemJob(priority, item, itemToDelete, shipmentToAdd);
		}

		public Builder setItem(Item item) {
			this.item = item;
			return this;
		}

		public Builder setItemToDelete(Item itemToDelete) {
			this.itemToDelete = itemToDelete;
			return this;
		}

		public Builder setPriority(int priority) {
			this.priority = priority;
			return this;
		}

		public Builder setShipmentToAdd(Shipment shipmentToAdd) {
			this.shipmentToAdd = shipmentToAdd;
			return this;
		}
	}
}
