/*
 * Turns item and price-drop requests into queued network jobs and keeps the item sync timestamps
 * in Preferences current. Each public method builds one job and passes it to
 * JobManager.addJobInBackground, so the method returns before the job runs and gives nothing back
 * to the caller. Results arrive over the EventBus instead. The singleton registers itself at
 * construction, and onEvent stores the server time of each successful FetchedItemsEvent. Reads and
 * writes share only the JobManager; the Preferences timestamps are touched solely by onEvent.
 */
package com.welsavik.network.controller

import com.birbit.android.jobqueue.JobManager
import com.welsavik.common.model.Item
import com.welsavik.common.model.Order
import com.welsavik.common.model.PriceDrop
import com.welsavik.common.model.Shipment
import com.welsavik.network.job.item.CreateItemJob
import com.welsavik.network.job.item.DeleteItemJob
import com.welsavik.network.job.item.DeletePriceDropJob
import com.welsavik.network.job.item.FetchItemJob
import com.welsavik.network.job.item.UpdateItemImageJob
import com.welsavik.network.job.item.UpdateItemJob
import com.welsavik.network.job.item.UpdateItemReturnedStatusJob
import com.welsavik.network.job.item.UpdatePriceDropJob
import com.welsavik.utils.Preferences
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ItemController
@Inject
constructor(val jobManager: JobManager, val preferences: Preferences,
                     val eventBus: EventBus) : AbstractController() {
    init {
        // Registering in init lets the singleton receive FetchedItemsEvent from the moment it is
        // injected. Without this registration onEvent would never run and neither stored timestamp
        // would advance.
        eventBus.register(this)
    }

    fun createItem(newItem: Item, itemToDelete: Item?, shipmentToAdd: Shipment?) {
        // Priority 10 is higher than the 1 used by the order, merchant and shipment fetch jobs.
        // The optional itemToDelete and shipmentToAdd go to the builder as given, null included,
        // so the job decides what an absent value means.
        val job = CreateItemJob.Builder()
                .setPriority(10)
                .setItem(newItem)
                .setItemToDelete(itemToDelete)
                .setShipmentToAdd(shipmentToAdd)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun deleteItem(item: Item){
        val job = DeleteItemJob.Builder()
                .setPriority(10)
                .setItem(item)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun deletePriceDrop(priceDrop: PriceDrop) {
        val job = DeletePriceDropJob.Builder()
                .setPriority(10)
                .setPriceDrop(priceDrop)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun fetchItem(item: Item) {
        // Fetches one item by its key with its order expanded. No priority is set here, so the
        // builder's default applies, unlike the write methods that set 10.
        val job = FetchItemJob.Builder()
                .setItemId(item.key)
                .setExpandOrder(true)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun fetchItems(updatedSince: Long) {
        // Incremental fetch of items changed after updatedSince, with the order expanded. A notify
        // batch size of 350 and a timeout after batch of 500 are handed to the job, which does the
        // batching itself.
        val job = FetchItemJob.Builder()
                .setSince(updatedSince)
                .setExpandOrder(true)
                .setNotifyOnBatchSize(350)
                .setTimeoutAfterBatch(500)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun fetchPriceDrop(item: Item) {
        // Same single-item fetch as fetchItem, plus the filter expression and the price-drop-only
        // flag. onEvent uses that flag to leave lastItemsServerTime untouched.
        val job = FetchItemJob.Builder()
                .setItemId(item.key)
                .setExpandOrder(true)
                .setFilter("priceDrop ne null")
                .setPriceDropOnly(true)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun fetchPriceDrops(updatedSince: Long) {
        // The incremental price-drop counterpart of fetchItems. It carries the same filter and
        // flag but sets no batch size or timeout.
        val job = FetchItemJob.Builder()
                .setSince(updatedSince)
                .setExpandOrder(true)
                .setFilter("priceDrop ne null")
                .setPriceDropOnly(true)
                .build()
        jobManager.addJobInBackground(job)
    }

    @Subscribe
    fun onEvent(event: FetchItemJob.FetchedItemsEvent){
        // Failed events leave both timestamps as they were.
        if(event.isSuccess) {
            // Any successful event moves the price-drop time, and only full item fetches also move
            // the item time. For example, a price-drop-only event with serverTime 5000 sets
            // lastPriceDropsServerTime to 5000 and leaves lastItemsServerTime alone, while a full
            // items event sets both to 5000.
            preferences.lastPriceDropsServerTime = event.serverTime
            if (!event.isPriceDropOnly) {
                preferences.lastItemsServerTime = event.serverTime
            }
        }
    }

    fun updateItem(item: Item, orderAttached: Order?, shipmentAttached: Shipment?) {
        val job = UpdateItemJob.Builder()
                .setPriority(10)
                .setItem(item)
                .setOrderToUpdate(orderAttached)
                .setShipmentToUpdate(shipmentAttached)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun updateItemImage(item: Item) {
        val job = UpdateItemImageJob.Builder()
                .setPriority(10)
                .setItem(item)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun updateItemsReturnedStatus(items: MutableList<Item>, shipment: Shipment?) {
        // All the given items and the optional shipment go into a single job rather than one job
        // per item.
        val job = UpdateItemReturnedStatusJob.Builder()
                .setPriority(10)
                .setItems(items)
                .setShipment(shipment)
                .build()
        jobManager.addJobInBackground(job)
    }

    fun updatePriceDrop(priceDrop: PriceDrop) {
        val job = UpdatePriceDropJob.Builder()
                .setPriority(10)
                .setPriceDrop(priceDrop)
                .build()
        jobManager.addJobInBackground(job)
    }
}
