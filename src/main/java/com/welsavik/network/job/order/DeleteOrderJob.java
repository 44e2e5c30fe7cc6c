/*
 * Deletes an order as a background job and updates local state before the server call. onAdded
 * marks the order deleted and saves it locally, onRun asks the server to delete it by key, and
 * onCancel clears the flag and saves again. Each step posts a DeletedOrderEvent with Added, Run or
 * Cancelled status; the Cancelled event carries a null order.
 */
package com.welsavik.network.job.order;

import com.welsavik.common.model.Order;
import com.welsavik.network.job.BaseJob;

import retrofit.RetrofitError;

public class DeleteOrderJob extends BaseJob {
    public static class DeletedOrderEvent {
        private final Status status;
        private final Order order;

        public DeletedOrderEvent(Status status, Order order) {
            this.order = order;
            this.status = status;
        }

        public Order getOrder() {
            return order;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class Builder {
        public Order order;
        public int priority = 1;

        public DeleteOrderJob build() {
            return new DeleteOrderJob(priority, order);
        }

        public Builder setOrder(Order order) {
            this.order = order;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
    }

    public final String TAG = DeleteOrderJob.class.getSimpleName();

    public Order mOrder;

    /**
     * Private, so jobs are made through Builder, which defaults the priority to 1.
     */
    private DeleteOrderJob(int priority, Order order) {
        super(createDefaultParams(priority));
        mOrder = order;
    }

    @Override
    public void onAdded() {
        mOrder.setDeleted(true);
        mDaoFactory.getOrderDao().saveOrder(mOrder);
        mEventBus.post(new DeletedOrderEvent(Status.Added, mOrder));
    }

    @Override
    public void onCancel(int i, Throwable throwable) {
        mOrder.setDeleted(false);
        mDaoFactory.getOrderDao().saveOrder(mOrder);
        mEventBus.post(new DeletedOrderEvent(Status.Cancelled, null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            mApiServiceFactory.provideOrderService().deleteOrder(mOrder.getKey());
            mEventBus.post(new DeletedOrderEvent(Status.Run, mOrder));
        } catch (RetrofitError retrofitError) {
            throw createNetworkException(retrofitError);
        }
    }

    @Override
    public int getRetryLimit() {
        // Up to three retries are requested; the local deleted flag set in onAdded stays in place
        // across them until onCancel clears it.
        return 3;
    }


}
