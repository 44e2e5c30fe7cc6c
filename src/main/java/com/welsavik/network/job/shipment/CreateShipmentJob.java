/*
 * Creates a shipment on the server and can attach an order and a list of items to it. The first
 * item is handed to ShipmentProcessor together with the shipment and order. When creation
 * succeeds, the full shipment with its items and their orders is fetched again and written to the
 * database in one transaction. The first item is then linked to the order and shipment when an
 * order was given. Every remaining item is added on the server and linked in the database one by
 * one. Success posts status Run with the server's shipment. An empty result or a cancellation
 * posts Cancelled with no shipment.
 */
package com.welsavik.network.job.shipment;

import com.annimon.stream.Optional;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.database.BulkOperator;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.ItemProcessor;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Creates a new {@link Shipment} and saves it to the DB.
 */

public class CreateShipmentJob extends BaseJob {
    public final String TAG = "CreateShipmentJob";

    public Shipment mShipment;

    public Order mOrderToAttach;

    public List<Item> mItemsToAttach;

    private CreateShipmentJob(int priority, Shipment shipment, Order orderToAttach,
        List<Item> itemsToAttach) {
        super(BaseJob.createDefaultParams(priority));

        mShipment = shipment;
        mOrderToAttach = orderToAttach;
        mItemsToAttach = itemsToAttach;
    }

    @Override
    public int getRetryLimit() {
        // No retries: one failed run cancels the job, which then posts Cancelled.
        return 0;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        try {
            Item itemToAttach = null;
            // A null or empty list leaves itemToAttach null, so creation goes ahead with no item.
            if (mItemsToAttach != null && mItemsToAttach.size() > 0) {
                itemToAttach = mItemsToAttach.get(0);
            }
            final ShipmentProcessor processor = new ShipmentProcessor();
            // An empty Optional means the server creation did not succeed.
            Optional<Shipment> shipmentResponse = processor.createShipmentOnServer(
                mDaoFactory,
                mApiServiceFactory,
                mBulkOperator,
                mShipment,
                mOrderToAttach,
                itemToAttach
            );

            // shipment creation succeeded
            if (shipmentResponse.isPresent()) {
                // From here on the server copy is used, so later calls use the key the server
                // assigned.
                mShipment = shipmentResponse.get();

                // The second argument asks for the items and each item's order, which the true,
                // true conversion below writes to the database.
                Shipment fullShipment = mApiServiceFactory.provideShipmentService().getShipment(
                        mShipment.getKey(),
                        "items,items/order"
                    ).getResult();

                // A null full shipment skips the bulk write but still links the items and posts
                // success.
                if (fullShipment != null) {
                    ArrayList<BulkOperator.PendingWrite> pairs = new ArrayList<>();
                    pairs.addAll(
                        processor.convertShipmentToUriContentPair(mDaoFactory, fullShipment, true, true)
                    );
                    mBulkOperator.runInTransaction(
                        mDaoFactory.getShipmentDao().helper.getWritableDatabase(),
                        pairs
                    );
                }

                // link the first item to the order and the shipment
                if (mOrderToAttach != null && itemToAttach != null) {
                    new ItemProcessor().linkItemToOrderAndShipment(
                        mDaoFactory,
                        itemToAttach,
                        mShipment
                    );
                }

                // link the remaining items on the server and in the DB
                if (mItemsToAttach != null) {
                    // Starts at index 1 because index 0 went into the creation call. With three
                    // items, items 1 and 2 are added here, one server call and one DB link each.
                    for (int i = 1; i < mItemsToAttach.size(); ++i) {
                        Item item = mItemsToAttach.get(i);
                        String href = BaseJob.createHref(
                            mApiServiceFactory.getApiEndPoint(),
                            "/items/",
                            item.getKey()
                        );
                        // The server call comes before the DB link, so a RetrofitError midway
                        // leaves earlier items linked and later ones untouched.
                        mApiServiceFactory.provideShipmentService().addItemToShipment(
                            mShipment.getKey(),
                            href
                        );
                        mDaoFactory.getShipmentItemDao().linkItem(mShipment.getKey(), item.getKey());
                    }
                }
                mEventBus.post(new CreatedShipmentEvent(BaseJob.Status.Run, mShipment));
            } else {
                // Creation did not succeed, so the event carries no shipment.
                mEventBus.post(new CreatedShipmentEvent(BaseJob.Status.Cancelled, null));
            }
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new CreatedShipmentEvent(BaseJob.Status.Cancelled, null));
    }

    public static class Builder {
        public int priority = 1;
        public Shipment shipment = null;
        public Order orderToAttach = null;
        public List<Item> itemsToAttach = null;

        public Builder() {
        }

        /**
         * Order and items are optional; only the shipment is required.
         */
        public CreateShipmentJob build() {
            if (shipment == null) {
                throw new IllegalArgumentException("shipment is missing");
            }

            return new CreateShipmentJob(priority, shipment, orderToAttach, itemsToAttach);
        }

        public Builder setItemsToAttach(List<Item> itemsToAttach) {
            this.itemsToAttach = itemsToAttach;
            return this;
        }

        public Builder setOrderToAttach(Order orderToAttach) {
            this.orderToAttach = orderToAttach;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setShipment(Shipment shipment) {
            this.shipment = shipment;
            return this;
        }
    }

    public static class CreatedShipmentEvent {

        private final Shipment mShipment;

        private final BaseJob.Status mStatus;

        public CreatedShipmentEvent(BaseJob.Status status, Shipment shipment) {
            mShipment = shipment;
            mStatus = status;
        }

        public Shipment getShipment() {
            return mShipment;
        }

        public BaseJob.Status getStatus() {
            return mStatus;
        }
    }
}
