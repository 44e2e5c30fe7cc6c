/*
 * Sends an order's pinned flag to the server and saves the order locally only if that call does
 * not throw. In either case it reports the outcome as a success flag on the event bus.
 */
package com.welsavik.network.job.order;

import com.welsavik.common.model.Order;
import com.welsavik.network.job.BaseJob;

import timber.log.Timber;

public class UpdateOrderPinnedStatusJob extends BaseJob {

    public static class UpdateOrderPinnedStatusEvent {
        private final boolean success;

        public UpdateOrderPinnedStatusEvent(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static class Builder {
        public int priority = 1;
        public Order order;

        public Builder setPriority(int priority) {
            this.priority = priority;

            return this;
        }

        public Builder setOrder(Order order) {
            this.order = order;

            return this;
        }

        /**
         * No null check on the order. A null one fails in onRun and is reported as an unsuccessful
         * event.
         */
        public UpdateOrderPinnedStatusJob build() {
            return new UpdateOrderPinnedStatusJob(priority, order);
        }
    }

    public static final String TAG = "UpdateOrderPStatusJob";
    public Order mOrder = null;

    private UpdateOrderPinnedStatusJob(int priority, Order order) {
        super(createDefaultParams(priority));

        mOrder = order;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        try {
            // Every exception is caught and logged rather than rethrown, so a failure ends the job
            // with a false event instead of reaching the base class's network-exception handling.
            // The local save comes after the server call and is skipped when that call throws.
            mApiServiceFactory.provideOrderService().pinOrder(mOrder.getKey(), mOrder.isPinned());
            mDaoFactory.getOrderDao().saveOrder(mOrder);

            mEventBus.post(new UpdateOrderPinnedStatusEvent(true));
        } catch (Exception e) {
            // An exception with no message is logged as an empty string.
            Timber.tag(TAG).e(e.getMessage() != null ? e.getMessage() : "");

            mEventBus.post(new UpdateOrderPinnedStatusEvent(false));
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new UpdateOrderPinnedStatusEvent(false));
    }
}
