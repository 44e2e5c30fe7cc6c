/*
 * Queues order jobs and tracks the last successful order sync time. Writes send the order together
 * with lists of item-shipment pairs, so items and shipments travel with their order in a single
 * job. fetchOrders pulls changes since a given time with merchant, shipment and item expanded. The
 * EventBus registration in init lets onEvent log each FetchedOrdersEvent and save its server time
 * in Preferences on success.
 */
package com.welsavik.network.controller

import timber.log.Timber

import com.birbit.android.jobqueue.JobManager
import com.welsavik.common.model.Item
import com.welsavik.common.model.Order
import com.welsavik.network.job.order.CreateOrderJob
import com.welsavik.network.job.order.DeleteOrderJob
import com.welsavik.network.job.order.FetchOrderJob
import com.welsavik.network.job.order.UpdateOrderJob
import com.welsavik.network.job.order.UpdateOrderPinnedStatusJob
import com.welsavik.utils.Preferences
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OrderController
@Inject
constructor(val jobManager: JobManager, val preferences: Preferences,
            val eventBus: EventBus) : AbstractController() {

    companion object {
        /**
         * Tag for the Timber verbose log written in onEvent.
         */
        private val TAG =  "OrderController"
    }

    init {
        eventBus.register(this)
    }

    fun addOrder(order: Order, itemListToAdd: List<UpdateOrderJob.ItemShipmentPair>) {
        // The order and every item-shipment pair to attach go into a single CreateOrderJob, so the
        // whole creation is queued as one unit.
        val job = CreateOrderJob.Builder()
                .setPriority(1)
                .setOrder(order)
                .setItemListToAdd(itemListToAdd)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun deleteOrder(order: Order){
        val job = DeleteOrderJob.Builder()
                .setPriority(1)
                .setOrder(order)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun fetchOrders(updatedSince: Long) {
        // Expands merchant, shipment and item in one pass. The timeout after batch is 1000, twice
        // the 500 used by the item and shipment fetches, with the same notify batch size of 350.
        val job = FetchOrderJob.Builder()
                .setPriority(1)
                .setSince(updatedSince)
                .setExpandMerchant(true)
                .setExpandShipment(true)
                .setExpandItem(true)
                .setNotifyOnBatchSize(350)
                .setTimeoutAfterBatch(1000)
                .build()
        jobManager.addJobInBackground(job)
    }

    @Subscribe
    fun onEvent(event: FetchOrderJob.FetchedOrdersEvent) {
        // verbose log under this controller's tag
        Timber.tag(TAG).v("on FetchOrderJob.FetchedOrdersEvent ${event.isSuccess}, size ${event.orders.size}")
        // The log line above reads event.orders.size before this check, so orders is dereferenced
        // even for failed events.
        if(event.isSuccess) {
            preferences.lastOrdersServerTime = event.serverTime
        }
    }

    fun updateOrder(order: Order, itemListToAdd: List<UpdateOrderJob.ItemShipmentPair>,
                    itemListToUpdate: List<UpdateOrderJob.ItemShipmentPair>, itemListToDelete: List<Item>) {
        // One job carries all three change sets for the order: pairs to add, pairs to update and
        // plain items to delete.
        val job = UpdateOrderJob.Builder()
                .setPriority(1)
                .setOrder(order)
                .setItemListToAdd(itemListToAdd)
                .setItemListToUpdate(itemListToUpdate)
                .setItemListToDelete(itemListToDelete)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun updateOrderPinnedStatusEvent(order: Order) {
        // Only the order is passed, with no separate pinned argument.
        val job = UpdateOrderPinnedStatusJob.Builder()
                .setPriority(1)
                .setOrder(order)
                .build()
        jobManager.addJobInBackground(job)

    }
}
