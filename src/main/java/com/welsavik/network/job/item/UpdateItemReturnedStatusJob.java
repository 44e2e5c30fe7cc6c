/*
 * Sends each item's returned flag to the server and saves the item the server returns into the
 * local item table. When a shipment is given, it then creates a return shipment on the server that
 * carries the first item and its order. It attaches the other items one at a time and mirrors the
 * shipment, the item links and the order link locally. The outcome is posted as an
 * UpdatedItemReturnedStatusEvent, with success, or with failure when onRun throws anything or the
 * job is cancelled. The Builder fills the public items and shipment fields that onRun reads.
 */
package com.welsavik.network.job.item;

import timber.log.Timber;

import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.Shipper;
import com.welsavik.network.ApiEndpointHelper;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.order.OrderProcessor;
import com.welsavik.network.job.shipment.ShipmentProcessor;
import com.welsavik.network.response.ItemResponse;
import com.welsavik.network.response.OrderResponse;
import com.welsavik.network.response.ShipmentResponse;
import com.welsavik.network.service.OrderService;
import com.welsavik.network.service.ShipmentService;

import java.util.ArrayList;
import java.util.List;

/**
 *	  it can add and link item to shipment as return shipment
 * */
public class UpdateItemReturnedStatusJob extends BaseJob {

	public static final String TAG = "UpdateItemRStatusJob";
	/**
	 * Iterated in order by onRun. Its first element becomes the item sent with the new shipment.
	 */
	public List<Item> items;
	/**
	 * Optional. When null, only the returned flags are updated and the event carries a null
	 * shipment.
	 */
	public Shipment shipment;

	/**
	 * On failure both items and shipment are null, so listeners must check isSuccess before
	 * reading them.
	 */
	public static class UpdatedItemReturnedStatusEvent {
		private final boolean success;
		private final List<Item> items;
		private final Shipment shipment;

		public UpdatedItemReturnedStatusEvent(boolean success, List<Item> items, Shipment shipment) {
			this.success = success;
			this.items = items;
			this.shipment = shipment;
		}

		public List<Item> getItems(){
			return items;
		}

		public Shipment getShipment(){
			return shipment;
		}

		public boolean isSuccess() {
			return success;
		}
	}

	/**
	 * priority is left at 0 when setPriority is not called.
	 */
	public static class Builder {
		public int priority;
		public List<Item> items;
		public Shipment shipment;

		public Builder setItems(List<Item> items) {
			this.items = items;
			return this;
		}

		public Builder setPriority(int priority) {
			this.priority = priority;
			return this;
		}

		public Builder setShipment(Shipment shipment){
			this.shipment = shipment;
			return this;
		}

		public UpdateItemReturnedStatusJob build() {
			return new UpdateItemReturnedStatusJob(
				priority,
				items,
				shipment
			);
		}
	}

	private UpdateItemReturnedStatusJob(
		int priority,
		List<Item> items,
		Shipment shipment
		) {
		super(createDefaultParams(priority));
		this.items = items;
		this.shipment = shipment;
	}

	@Override
	public void onAdded() {

	}

	private Order fetchOrder(long orderId) {
		Timber.tag(UpdateItemReturnedStatusJob.TAG).v(
			"fetchOrder " + orderId);
		OrderService orderService = mApiServiceFactory.provideOrderService();
		OrderResponse orderResponse = orderService.getOrder(orderId);
		OrderProcessor orderProcessor = new OrderProcessor();
		mBulkOperator.runInTransaction(mDaoFactory.getOrderDao().helper.getWritableDatabase(),
			orderProcessor.convertOrderToUriContentPair(
				mDaoFactory,
				orderResponse.getResult(),
				true, false,
				false, false));
		return orderResponse.getResult();
	}

	private Shipment fetchShipment(long shipmentId) {
		Timber.tag(UpdateItemReturnedStatusJob.TAG).v(
			"fetchShipment " + shipmentId);
		ShipmentProcessor processor = new ShipmentProcessor();

		ShipmentService service = mApiServiceFactory.provideShipmentService();
		ShipmentResponse shipmentResponse = service.getShipment(shipmentId, "items");
		mBulkOperator.runInTransaction(
			mDaoFactory.getOrderDao().helper.getWritableDatabase(),
			processor.convertShipmentToUriContentPair(mDaoFactory, shipmentResponse.getResult(), true, true));
		return shipmentResponse.getResult();
	}

	@Override
	public void onCancel(int i, Throwable throwable) {
		// Cancellation posts the same failure event as an exception in onRun, so a listener gets
		// an answer either way.
		mEventBus.post(new UpdatedItemReturnedStatusEvent(false, null, null));
	}

	@Override
	public void onRun() throws Throwable {
		// Declared outside the try so it is still null for the event when no shipment was
		// requested.
		Shipment responseShipment = null;
		try {
			List<Item> updatedItems = new ArrayList<Item>();
			Item firstItem = null;
			// Items are sent one by one. updatedItems holds the server's copies, but firstItem
			// keeps the caller's object, whose key and order are used for the hrefs below.
			for ( Item item : items ) {
				ItemResponse itemResponse = mApiServiceFactory.provideItemService().updateReturnedStatus(item.getKey(), item.isReturned());
				updatedItems.add(itemResponse.getResult());
				mDaoFactory.getItemDao().saveItem(itemResponse.getResult());
				if(firstItem == null){
					firstItem =  item;
				}
			}

			// The API takes related resources as hrefs built on this base path rather than as bare
			// keys.
			String basePath = ApiEndpointHelper.getResourceEndPoint(
				mApiServiceFactory.getApiEndPoint());
			if(shipment != null ) {
				Timber.tag(TAG).v("onRun add shipment and firstItem " + firstItem);
				String shipperHref = null, itemHref = null, orderHref = null;

				if ( shipment.getShipper() != null ) {
					// The shipper's key comes from the local shipper table, looked up by the
					// shipper's name on the shipment.
					Shipper shipper = mDaoFactory.getShipperDao().findShipperByName(shipment.getShipper().getName());
					shipperHref = basePath + "/shippers/" + shipper.getKey();
				}

				// With an empty item list both hrefs stay null and the shipment is created with no
				// item or order.
				if(firstItem != null) {
					itemHref = basePath + "/items/" + firstItem.getKey();
					orderHref = basePath + "/orders/" + firstItem.getOrder().getKey();
				}

				ShipmentResponse shipmentResponse = mApiServiceFactory.provideShipmentService().addShipment(
					shipperHref,
					shipment.getTrackingNumber(),
					shipment.getDescription(),
					orderHref,
					itemHref,
					null,
					null,
					Boolean.TRUE);

				responseShipment = shipmentResponse.getResult();
				// The server's copy of the shipment is stored, so the local row and the links
				// below use the server-assigned key.
				mDaoFactory.getShipmentDao().addShipment(responseShipment);
				if(firstItem != null) {
					mDaoFactory.getShipmentItemDao().linkItem(responseShipment.getKey(), firstItem.getKey());
				}

				// The first item was sent with the new shipment; the rest are attached one by one
				if ( items.size() > 1 ) {
					// Skipping uses identity, not equals. For [A, B, C], A went with addShipment
					// and B and C are attached here, each through the API and then linked locally.
					for ( Item item : items ) {
						if ( item != firstItem ) {
							Timber.tag(TAG).v("onRun add item to shipment " + item.getKey());
							String addItemHref = basePath + "/items/" + item.getKey();
							mApiServiceFactory.provideShipmentService().addItemToShipment(responseShipment.getKey(), addItemHref);
							mDaoFactory.getShipmentItemDao().linkItem(responseShipment.getKey(), item.getKey());
						}
					}
				}

				if(firstItem != null) {
					// Only the first item's order is linked to the shipment, even if later items
					// belong to other orders.
					mDaoFactory.getOrderShipmentDao().upsertLink(firstItem.getOrder().getKey(), responseShipment.getKey());
				}
			}

			mEventBus.post(new UpdatedItemReturnedStatusEvent(true, updatedItems, responseShipment));
		} catch (Exception e){
			Timber.tag(TAG).e(e.getMessage() != null ? e.getMessage() : "");
			mEventBus.post(new UpdatedItemReturnedStatusEvent(false, null, null));
		}
	}
}
