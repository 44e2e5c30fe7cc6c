/*
 * Pushes an edited item to the server, optionally together with its order and a shipment, then
 * posts an UpdatedItemEvent with the item as the server returned it. ItemProcessor updates the
 * item and OrderProcessor updates the order. A shipment whose key is 0 is created, and any other
 * shipment is updated. The resulting shipment href replaces the item's shipment list. The retry
 * limit is 0, so a network failure ends in onCancel's failure event.
 */
package com.welsavik.network.job.item;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Href;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.order.OrderProcessor;
import com.welsavik.network.job.shipment.ShipmentProcessor;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class UpdateItemJob extends BaseJob {
    public final String TAG = "UpdateItemJob";
    public Item mItem;
    public Order mOrderToUpdate;
    public Shipment mShipmentToUpdate;

    private UpdateItemJob(int priority, Item item, Order orderToUpdate, Shipment shipmentToUpdate) {
        super(createDefaultParams(priority));
        mItem = item;
        mOrderToUpdate = orderToUpdate;
        mShipmentToUpdate = shipmentToUpdate;
    }

    @Override public void onAdded() {
    }

    @Override public void onRun() throws Throwable {
        try {
            if (mItem != null) {
                ItemProcessor itemProcessor = new ItemProcessor();
                // updateItemOnServer catches its own errors, so this is either the server's copy
                // or mItem itself.
                Item updatedItem =
                        itemProcessor.updateItemOnServer(mDaoFactory, mApiServiceFactory, mItem);
                if (mOrderToUpdate != null) {
                    OrderProcessor orderProcessor = new OrderProcessor();
                    orderProcessor.updateOrderOnServer(mDaoFactory, mApiServiceFactory,
                            mOrderToUpdate);
                }
                if (mShipmentToUpdate != null) {
                    ShipmentProcessor shipmentProcessor = new ShipmentProcessor();
                    // a shipment without key does not exist on the server yet
                    if (mShipmentToUpdate.getKey() == 0) {
                        Optional<Shipment> newShipment =
                                shipmentProcessor.createShipmentOnServer(mDaoFactory,
                                        mApiServiceFactory, mBulkOperator, mShipmentToUpdate, null,
                                        mItem);
                        if (newShipment.isPresent()) {
                            // Linking uses mItem, whose order must be set, rather than the server
                            // copy.
                            itemProcessor.linkItemToOrderAndShipment(mDaoFactory, mItem, newShipment.get());
                            // This runs after updateItemOnServer has saved the item, so the new
                            // list reaches listeners through the event, not through that save.
                            updatedItem.setShipments(createShipmentHrefList(newShipment.get()));
                        }
                    } else {
                        Optional<Shipment> updatedShipment =
                                shipmentProcessor.updateShipmentOnServer(mDaoFactory,
                                        mApiServiceFactory, mBulkOperator, mShipmentToUpdate);
                        if (updatedShipment.isPresent()) {
                            updatedItem.setShipments(createShipmentHrefList(updatedShipment.get()));
                        }
                    }
                }
                // Success is reported even if the item update failed inside ItemProcessor, because
                // those errors do not reach this method.
                mEventBus.post(new UpdatedItemEvent(true, updatedItem));
            } else {
                mEventBus.post(new UpdatedItemEvent(false, null));
            }
        } catch (RetrofitError ex) {
            throw createNetworkException(ex);
        }
    }

    @Override public int getRetryLimit() {
        return 0;
    }

    /**
     * Builds a one-element list that holds only the shipment's href.
     */
    private List<Href> createShipmentHrefList(Shipment shipment) {
        ArrayList<Href> result = new ArrayList<>();
        Href href = new Href();
        href.setHref(shipment.getHref());
        result.add(href);
        return result;
    }

    @Override public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new UpdatedItemEvent(false, mItem));
    }

    public static class UpdatedItemEvent {
        private final boolean success;
        private final Item item;

        public UpdatedItemEvent(boolean success, Item item) {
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
     * Priority defaults to 1. The order and shipment are optional, and null skips that step in
     * onRun.
     */
    public static class Builder {
        private int priority = 1;
        private Item item;
        private Order orderToUpdate;
        private Shipment shipmentToUpdate;

        public UpdateItemJob build() {
            return new UpdateItemJob(priority, item, orderToUpdate, shipmentToUpdate);
        }

        public Builder setItem(Item item) {
            this.item = item;
            return this;
        }

        public Builder setOrderToUpdate(Order order) {
            this.orderToUpdate = order;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setShipmentToUpdate(Shipment shipment) {
            this.shipmentToUpdate = shipment;
            return this;
        }
    }
}
