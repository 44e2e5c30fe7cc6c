/*
 * Creates an order on the server as a background job. onRun first creates the merchant when it has
 * no key, then the order, then each queued item with its optional shipment. It then posts a
 * CreatedOrderEvent carrying the server's order. The steps share mOrder, which
 * createMerchantOnServer may give a new merchant and createOrder replaces with the server copy, so
 * they must run in this order. Retrofit failures are rethrown as network exceptions, getRetryLimit
 * asks for no retries, and onCancel posts a Cancelled event with a null order.
 */
package com.welsavik.network.job.order;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.ItemProcessor;
import com.welsavik.network.job.shipment.ShipmentProcessor;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class CreateOrderJob extends BaseJob {
    /**
     * Outcome posted on the job's bus: after Run it holds the server copy of the order with its
     * created items, after Cancelled the order is null.
     */
    public static class CreatedOrderEvent {
        private final Order mOrder;
        private final Status mStatus;

        public CreatedOrderEvent(Status status, Order order) {
            mOrder = order;
            mStatus = status;
        }

        public Order getOrder() {
            return mOrder;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

    /**
     * Fields are public and can also be set through the chained setters. build rejects a missing
     * order but accepts a null item list, which makes createItems do nothing.
     */
    public static class Builder {
        public Order mOrder = null;
        public int mPriority = 1;
        public List<UpdateOrderJob.ItemShipmentPair> mItemListToAdd = null;

        public CreateOrderJob build() {
            if (mOrder == null) {
                throw new IllegalArgumentException("order is missing");
            }
            return new CreateOrderJob(
                    mPriority,
                    mOrder,
                    mItemListToAdd
            );
        }

        public Builder setItemListToAdd(List<UpdateOrderJob.ItemShipmentPair> val) {
            mItemListToAdd = val;
            return this;
        }

        public Builder setOrder(Order val) {
            mOrder = val;
            return this;
        }

        public Builder setPriority(int val) {
            mPriority = val;
            return this;
        }
    }

    public final String LOG = "CreateOrderJob";


    public Order mOrder;
    /**
     * Item and optional shipment pairs to create once the order exists on the server; null means
     * none.
     */
    public List<UpdateOrderJob.ItemShipmentPair> mItemListToAdd;

    public CreateOrderJob(
            int priority,
            Order order,
            List<UpdateOrderJob.ItemShipmentPair> itemListToAdd) {
        super(createDefaultParams(priority));
        mOrder = order;
        mItemListToAdd = itemListToAdd;
    }

    /**
     * Creates each queued item against the server copy of mOrder. For each item the server
     * accepted, it creates the pair's shipment when there is one and links item, order and
     * shipment. Items whose creation gives an empty Optional are left out, e.g. three pairs with
     * the second failing leave two items on the order.
     */
    private void createItems() {
        if (mItemListToAdd != null) {
            ArrayList<Item> items = new ArrayList<>();
            ItemProcessor itemProcessor = new ItemProcessor();
            ShipmentProcessor shipmentProcessor = new ShipmentProcessor();
            for (UpdateOrderJob.ItemShipmentPair itemShipmentPair : mItemListToAdd) {
                Item itemToAdd = itemShipmentPair.getItem();
                Optional<Item> it = itemProcessor.createItemOnServer(mDaoFactory, mApiServiceFactory,
                        mOrder, itemToAdd);
                if (it.isPresent()) {
                    items.add(it.get());
                    if (itemShipmentPair.getShipment() != null) {
                        Optional<Shipment> shipment = shipmentProcessor.createShipmentOnServer(
                                mDaoFactory, mApiServiceFactory, mBulkOperator,
                                itemShipmentPair.getShipment(), mOrder, it.get());
                        if (shipment.isPresent()) {
                            itemProcessor.linkItemToOrderAndShipment(mDaoFactory, it.get(), shipment.get());
                        }
                    }
                }
            }
            // Replaces the item list that createOrder copied over from the original order.
            mOrder.setItems(items);
        }
    }

    /**
     * Runs only when the merchant's key is 0. On success createMerchantOnServer puts the created
     * merchant on mOrder, so createOrder can build the merchant href from a real key.
     */
    private void createMerchant() {
        if (mOrder.getMerchant().getKey() == 0) {
            OrderProcessor orderProcessor = new OrderProcessor();
            orderProcessor.createMerchantOnServer(mDaoFactory, mApiServiceFactory, mOrder);
        }
    }

    /**
     * The item list is read before the call because mOrder is then replaced by the returned order,
     * which is given the original items.
     */
    public void createOrder() {
        OrderProcessor orderProcessor = new OrderProcessor();
        List<Item> items = mOrder.getItems();
        Optional<Order> order = orderProcessor.createOrderOnServer(mDaoFactory, mApiServiceFactory,
                mOrder);
        mOrder = order.get();
        mOrder.setItems(items);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int i, Throwable throwable) {
        mEventBus.post(new CreatedOrderEvent(Status.Cancelled, null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            createMerchant();
            createOrder();
            createItems();
            mEventBus.post(new CreatedOrderEvent(Status.Run, mOrder));
        } catch (RetrofitError retrofitError) {
            throw createNetworkException(retrofitError);
        }
    }

    @Override
    public int getRetryLimit() {
        return 0;
    }

}
