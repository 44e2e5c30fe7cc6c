/*
 * Queues shipment jobs and keeps two separate sync timestamps, one for recent shipment fetches and
 * one for full ones. Every public method builds one job and passes it to
 * JobManager.addJobInBackground, so it returns before the job runs. The singleton registers on the
 * EventBus in init. onEvent then logs each FetchedShipmentsEvent and, on success, stores its
 * server time in the Preferences field chosen by the event's isRecent flag. Create, delete, update
 * and share jobs set no priority, so they use the builder default, while fetches use 1.
 */
package com.welsavik.network.controller

import timber.log.Timber

import com.birbit.android.jobqueue.JobManager
import com.welsavik.common.model.Item
import com.welsavik.common.model.Order
import com.welsavik.common.model.Shipment
import com.welsavik.network.job.shipment.CreateShareShipmentJob
import com.welsavik.network.job.shipment.CreateShipmentJob
import com.welsavik.network.job.shipment.DeleteShipmentJob
import com.welsavik.network.job.shipment.FetchShipmentJob
import com.welsavik.network.job.shipment.UpdateShipmentJob
import com.welsavik.network.job.shipment.UpdateShipmentStatusJob
import com.welsavik.utils.Preferences
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShipmentController
@Inject
constructor(val jobManager: JobManager, val preferences: Preferences, val eventBus: EventBus) : AbstractController() {

    companion object {
        /**
         * Tag for the Timber verbose log written in onEvent.
         */
        private val TAG =  "ShipmentController"
    }

    init {
        eventBus.register(this)
    }

    fun addShipment(shipment: Shipment) {
        // Creates a shipment with nothing attached. The overload below also attaches an order and
        // items.
        val job = CreateShipmentJob.Builder()
                .setShipment(shipment)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun addShipment(shipment: Shipment, orderToAttach: Order?, itemsToAttach: List<Item>?) {
        // Either attachment may be null, and both are passed through to the builder unchanged.
        val job = CreateShipmentJob.Builder()
                .setShipment(shipment)
                .setOrderToAttach(orderToAttach)
                .setItemsToAttach(itemsToAttach)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun deleteShipment(shipment: Shipment) {
        val job = DeleteShipmentJob.Builder()
                .setShipment(shipment)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun fetchShipments(updatedSince: Long, isRecent: Boolean) {
        // isRecent goes into the job and comes back on the event, so that onEvent stores the time
        // in the recent or the full timestamp. Batch size 350 and timeout 500 match the item
        // fetches.
        val job = FetchShipmentJob.Builder()
                .setPriority(1)
                .setSince(updatedSince)
                .setExpandItem(true)
                .setExpandOrder(true)
                .setRecent(isRecent)
                .setNotifyOnBatchSize(350)
                .setTimeoutAfterBatch(500)
                .build()
        jobManager.addJobInBackground(job)
    }

    @Subscribe
    fun onEvent(event: FetchShipmentJob.FetchedShipmentsEvent) {
        // verbose log under this controller's tag
        Timber.tag(TAG).v("on FetchShipmentJob.FetchedShipmentsEvent ${event.isSuccess}, size ${event.shipments.size}")
        // Failed events change neither timestamp.
        if(event.isSuccess) {
            // The two timestamps move independently. For example, a successful recent event with
            // serverTime 7000 sets only lastRecentShipmentsServerTime to 7000, while a successful
            // full event sets only lastShipmentsServerTime.
            if(event.isRecent) {
                preferences.lastRecentShipmentsServerTime = event.serverTime
            } else {
                preferences.lastShipmentsServerTime = event.serverTime
            }
        }
    }

    fun shareShipment(shipment: Shipment, includeMerchant: Boolean, includeItems: Boolean, messageBody: String, themeId: Int, recipients: Array<String>) {

        // The includeMerchant and includeItems flags, the message body and the theme id are passed
        // through to the job unchanged.
        val job = CreateShareShipmentJob.Builder()
                .setShipment(shipment)
                .setIncludeMerchant(includeMerchant)
                .setIncludeItems(includeItems)
                .setMessageBody(messageBody)
                .setThemeId(themeId)
                .setRecipientEmails("${if (recipients.isEmpty()) "" else recipients.joinToString(",")}")
                .build()
        jobManager.addJobInBackground(job)
    }

    fun updateShipment(shipment: Shipment) {
        val job = UpdateShipmentJob.Builder()
                .setShipment(shipment)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun updateShipmentStatus(shipment: Shipment) {
        val job = UpdateShipmentStatusJob.Builder()
                .setShipment(shipment)
                .build()
        jobManager.addJobInBackground(job)
    }


}
