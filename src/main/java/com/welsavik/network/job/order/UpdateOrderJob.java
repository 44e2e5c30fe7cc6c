/*
 * Pushes a locally edited order and its item changes to the server as a background job. The
 * builder requires an order, but each item list is optional, and a null list skips its step.
 * onAdded marks the order pending, saves it locally and posts an Added event before any network
 * work. onRun then creates the merchant, updates the order, and creates, deletes and updates items
 * in that order, posting a Run event at the end. Item and shipment calls go through ItemProcessor
 * and ShipmentProcessor, which share the job's DAO factory, API service factory and, for
 * shipments, the bulk operator.
 */
package com.welsavik.network.job.order;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Href;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.ItemProcessor;
import com.welsavik.network.job.shipment.ShipmentProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class UpdateOrderJob extends BaseJob {
    public final String TAG = "UpdateOrderJob";

    /**
     * Event posted on the job's event bus. The order is null for Cancelled; for Added it is the
     * order just saved locally.
     */
    public static class UpdatedOrderEvent {
        private final Order mOrder;
        private final Status mStatus;

        public UpdatedOrderEvent(Status status, Order order) {
            this.mOrder = order;
            this.mStatus = status;
        }

        public Order getOrder() {
            return mOrder;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    public static class Builder {
        public int mPriority = 1;
        public Order mOrder = null;
        public List<ItemShipmentPair> mItemListToAdd = null;
        public List<ItemShipmentPair> mItemListToUpdate = null;
        public List<Item> mItemListToDelete = null;

        public Builder setPriority(int priority) {
            mPriority = priority;

            return this;
        }

        public Builder setOrder(Order order) {
            mOrder = order;

            return this;
        }

        public Builder setItemListToAdd(List<ItemShipmentPair> itemList) {
            mItemListToAdd = itemList;

            return this;
        }

        public Builder setItemListToUpdate(List<ItemShipmentPair> itemList) {
            mItemListToUpdate = itemList;

            return this;
        }

        public Builder setItemListToDelete(List<Item> itemList) {
            mItemListToDelete = itemList;

            return this;
        }

        /**
         * Only the order is checked. Lists left null make onRun skip creating, deleting or
         * updating items.
         */
        public UpdateOrderJob build() {
            if (mOrder == null) {
                throw new IllegalArgumentException("order is missing");
            }

            return new UpdateOrderJob(mPriority, mOrder, mItemListToAdd, mItemListToUpdate,
                    mItemListToDelete);
        }
    }

    public Order mOrder = null;
    public List<ItemShipmentPair> mItemListToAdd = null;
    public List<ItemShipmentPair> mItemListToUpdate = null;
    public List<Item> mItemListToDelete = null;

    private UpdateOrderJob(int priority, Order order, List<ItemShipmentPair> itemListToAdd, List<ItemShipmentPair> itemListToUpdate, List<Item> itemListToDelete) {
        super(createDefaultParams(priority));

        mOrder = order;
        mItemListToAdd = itemListToAdd;
        mItemListToUpdate = itemListToUpdate;
        mItemListToDelete = itemListToDelete;
    }

    @Override
    public void onAdded() {
        // Runs before onRun: the order is flagged pending and saved locally, so the Added event
        // carries that saved state.
        mOrder.setPending(true);
        mDaoFactory.getOrderDao().saveOrder(mOrder);

        mEventBus.post(new UpdatedOrderEvent(Status.Added, mOrder));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            // Only RetrofitError is turned into a network exception here. deleteItems and
            // updateItems catch every Exception per item themselves, so failures there never reach
            // this catch and the Run event is still posted.
            createMerchant();
            // updateOrder may replace mOrder with the server's copy. The item steps below then
            // create, add to and remove from that returned order.
            updateOrder();

            createItems();
            deleteItems();
            updateItems();

            mEventBus.post(new UpdatedOrderEvent(Status.Run, mOrder));
        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // No order is attached on cancel, so listeners get only the Cancelled status.
        mEventBus.post(new UpdatedOrderEvent(Status.Cancelled, null));
    }

    @Override
    public int getRetryLimit() {
        // Returns zero, unlike the limit of 3 in the price-drop fetch jobs.
        return 0;
    }

    private void createMerchant() {
        final OrderProcessor orderProcessor = new OrderProcessor();

        orderProcessor.createMerchantOnServer(mDaoFactory, mApiServiceFactory, mOrder);
    }

    /**
     * Creates each new item on the server and, when the pair carries a shipment, creates that
     * shipment and links it to the created item. An item the server does not return is skipped,
     * and no shipment is created for it. Created items are collected and appended to the order's
     * item list only after the loop. Exceptions here are not caught per item, so one ends onRun.
     */
    private void createItems() {
        if (mItemListToAdd != null) {
            final ItemProcessor itemProcessor = new ItemProcessor();
            final List<Item> itemList = new ArrayList<>();

            for (ItemShipmentPair itemPair : mItemListToAdd) {
                final Item item = itemPair.getItem();
                final Optional<Item> itemResponse = itemProcessor.createItemOnServer(mDaoFactory, mApiServiceFactory, mOrder, item);

                if (itemResponse.isPresent()) {
                    itemList.add(itemResponse.get());

                    if (itemPair.getShipment() != null) {
                        final ShipmentProcessor shipmentProcessor = new ShipmentProcessor();
                        final Optional<Shipment> shipmentResponse = shipmentProcessor.createShipmentOnServer(mDaoFactory, mApiServiceFactory, mBulkOperator, itemPair.getShipment(), mOrder, itemResponse.get());

                        if (shipmentResponse.isPresent()) {
                            // Linking happens only when both the item and the shipment came back
                            // from the server.
                            itemProcessor.linkItemToOrderAndShipment(mDaoFactory, itemResponse.get(), shipmentResponse.get());
                        }
                    }
                }
            }

            mOrder.getItems().addAll(itemList);
        }
    }

    /**
     * Deletes each item on the server, then removes it from the order's list; that removal depends
     * on how Item defines equals. Any exception for one item, including a RetrofitError, is
     * swallowed and the loop continues, so that item stays in the list.
     */
    private void deleteItems() {
        if (mItemListToDelete != null) {
            final ItemProcessor itemProcessor = new ItemProcessor();

            for (Item item : mItemListToDelete) {
                try {
                    itemProcessor.deleteItemOnServer(mDaoFactory, mApiServiceFactory, item);

                    mOrder.getItems().remove(item);
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    /**
     * When the server returns no order, mOrder stays as the local copy.
     */
    private void updateOrder() {
        final OrderProcessor orderProcessor = new OrderProcessor();
        final Optional<Order> orderResponse = orderProcessor.updateOrderOnServer(mDaoFactory, mApiServiceFactory, mOrder);

        if (orderResponse.isPresent()) {
            mOrder = orderResponse.get();
        }
    }

    /**
     * For each pair, the flag chooses between deleting and recreating the item on the server or
     * updating it in place. In both cases a shipment, if given, is then created or updated for the
     * resulting item. An exception on one pair skips only that pair.
     */
    private void updateItems() {
        if (mItemListToUpdate != null) {
            final ItemProcessor itemProcessor = new ItemProcessor();

            for (ItemShipmentPair itemPair : mItemListToUpdate) {
                try {
                    if (itemPair.shouldRecreateItemWithShipment()) {
                        // The recreated item is a different object from itemPair.getItem(), so the
                        // shipment is attached to the returned item.
                        final Item item = itemProcessor.deleteAndCreateItemOnServer(mDaoFactory, mApiServiceFactory, itemPair.getItem(), mOrder);

                        if (itemPair.getShipment() != null) {
                            updateShipmentForItem(item, itemPair.getShipment());
                        }
                    } else {
                        itemProcessor.updateItemOnServer(mDaoFactory, mApiServiceFactory, itemPair.getItem());

                        if (itemPair.getShipment() != null) {
                            updateShipmentForItem(itemPair.getItem(), itemPair.getShipment());
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    /**
     * Wraps the shipment's href in a one-element list for Item.setShipments.
     */
    private List<Href> createShipmentHrefList(Shipment shipment) {
        final List<Href> shipmentList = new ArrayList<>();
        final Href shipmentHref = new Href();

        shipmentHref.setHref(shipment.getHref());

        shipmentList.add(shipmentHref);

        return shipmentList;
    }

    private void updateShipmentForItem(Item item, Shipment shipment) {
        final ShipmentProcessor shipmentProcessor = new ShipmentProcessor();
        final ItemProcessor itemProcessor = new ItemProcessor();

        // A shipment without a key has not been created on the server yet.
        if (shipment.getKey() == 0) {
            final Optional<Shipment> shipmentResponse = shipmentProcessor.createShipmentOnServer(mDaoFactory, mApiServiceFactory, mBulkOperator, shipment, mOrder, item);

            if (shipmentResponse.isPresent()) {
                itemProcessor.linkItemToOrderAndShipment(mDaoFactory, item, shipmentResponse.get());
            }
        } else {
            final Optional<Shipment> shipmentResponse = shipmentProcessor.updateShipmentOnServer(mDaoFactory, mApiServiceFactory, mBulkOperator, shipment);

            if (shipmentResponse.isPresent()) {
                // The item's shipment list is replaced, not appended to, so it ends up referencing
                // only this shipment.
                item.setShipments(createShipmentHrefList(shipmentResponse.get()));
            }
        }
    }

    /**
     * Holds an item, an optional shipment (null means no shipment work) and a flag that only
     * updateItems reads; createItems ignores the flag.
     */
    public static class ItemShipmentPair implements Serializable {
        public final Item item;
        public final Shipment shipment;
        public final boolean recreateItemWithShipment;

        public ItemShipmentPair(Item item, Shipment shipment, boolean recreateItemWithShipment) {
            this.item = item;
            this.shipment = shipment;
            this.recreateItemWithShipment = recreateItemWithShipment;
        }

        public Item getItem() {
            return item;
        }

        public Shipment getShipment() {
            return shipment;
        }

        public boolean shouldRecreateItemWithShipment() {
            return recreateItemWithShipment;
        }
    }
}
