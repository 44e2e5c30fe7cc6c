/*
 * Turns an incoming push message into the Intent opened when its notification is tapped, choosing
 * by messageType, and starts side work for some types. onNotificationReceived dispatches to
 * handleOrderNotification, buildPriceDropIntent, buildShipmentIntent or buildAmazonIntent, and
 * falls back to a home intent for other types. For the price drop, untyped and shipment cases it
 * also records a received event and bumps a stored counter. Entries in messageHrefs are JSON
 * objects decoded with Gson into Order, Item or Shipment models. Exceptions are reported to
 * analytics instead of thrown, and the returned intent is whatever was assigned before the
 * failure.
 */
package app.notification

import timber.log.Timber
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.auth.link.IntentFactory
import com.google.gson.Gson
import com.welsavik.amazon.ScraperServiceFactory
import com.welsavik.amazon.scraper.ScraperCaller
import com.welsavik.common.model.Item
import com.welsavik.common.model.Order
import com.welsavik.common.model.Shipment
import com.welsavik.database.SliceDB
import com.welsavik.external.AmplitudeHelper
import com.welsavik.network.controller.ItemController
import com.welsavik.network.controller.ShipmentController
import com.welsavik.network.controller.WebPageController
import com.welsavik.ui.details.ShipmentDetailsActivity
import com.welsavik.ui.pricedrop.PriceDropDetailsActivity
import com.welsavik.utils.Preferences
import org.json.JSONObject
import java.util.ArrayList

class NotificationRouter constructor(
    private val context: Context,
    db: SliceDB,
    private val amplitudeHelper: AmplitudeHelper,
    private val preferences: Preferences,
    private val webPageController: WebPageController,
    private val itemController: ItemController,
    shipmentController: ShipmentController,
    private val scraperServiceFactory: ScraperServiceFactory) : NotificationListener {

    override fun onNotificationReceived(message : String?, messageType: Int, messageHrefs: List<JSONObject>?): Intent? {
        Timber.tag("SliceNotificationReceiver").v("onNotificationReceived, messageType $messageType")
        var intent : Intent? = null
        try {
            // Set only for branches whose intent opens the app. Orders track their own event with
            // Launch App False.
            var recordNotificationReceived = false
            when (messageType) {
                // Orders
                512 -> {
                    intent = handleOrderNotification(message, messageHrefs)
                }
                // Item price drop
                16 -> {
                    intent = buildPriceDropIntent(message, messageType, messageHrefs)
                    recordNotificationReceived = true
                }
                // Untyped message
                -1 -> {
                    // Null or empty text yields no intent, so an untyped message without a body
                    // shows no notification.
                    if(!TextUtils.isEmpty(message)) {
                        intent = buildAmazonIntent()
                        recordNotificationReceived = true
                    }
                }
                // Shipment updates
                1, 2, 4, 32 -> {
                    intent = buildShipmentIntent(message, messageType, messageHrefs)
                    recordNotificationReceived = true
                }
                else -> {
                    // Unknown types still open home but are not counted.
                    intent = IntentFactory.createHomeIntent(context, true, Bundle())
                }
            }

            if (recordNotificationReceived) {
                recordNotificationReceived(messageType)
            }
        } catch (e : Exception) {
            // Keeps a payload Gson cannot map from escaping to the notification code.
            val properties = AmplitudeHelper.EventProperties()
            properties.set("Message", e.message)
            amplitudeHelper.trackEventWithProperties("Exception in NotificationReceived",  properties)
        }

        Timber.tag("SliceNotificationReceiver").v("onNotificationReceived, intent $intent")
        return intent
    }

    fun buildAmazonIntent() : Intent {
        val bundle = Bundle()
        // Tags the launched screen's arguments with the notification as the page source.
        bundle.putString("key_page_source", "Notification")
        return IntentFactory.createLinkAmazonIntent(context, true, bundle)
    }

    fun recordNotificationReceived(messageType: Int) {
        val properties = AmplitudeHelper.EventProperties()
        properties.set("Notification Type", messageType)
        properties.set("Launch App", "True")
        amplitudeHelper.trackEventWithProperties("Notification Received", properties)

        // Counts only notifications that launch the app, since the order path does not call this
        // method.
        preferences.notifictionCount += 1
    }

    fun handleOrderNotification(message: String?, messageHrefs: List<JSONObject>?) : Intent? {
        var intent : Intent? = null
        if (messageHrefs != null) {
            val now = System.currentTimeMillis()
            val diff = now - preferences.lastPageFilterLoadTime;
            // Example: a load 25 hours ago gives a diff of 90,000,000 ms, which is above
            // 86,400,000, so the filters are refreshed.
            val whetherUpdate = diff > 24*60*60*1000;
            Timber.tag("SliceNotificationReceiver").v("whether need to update the filter $whetherUpdate, diff $diff")
            if (whetherUpdate) {
                // Saved before fetchWebPageFilters is called, so the next refresh waits another
                // day even if this fetch fails.
                preferences.lastPageFilterLoadTime = now
                webPageController.fetchWebPageFilters()
            }

            val gson = Gson()
            val orders = ArrayList<Order>()
            // Each payload entry becomes one Order, and the whole batch goes to a single enqueue
            // call.
            for (json in messageHrefs) {
                orders.add(gson.fromJson(json.toString(), Order::class.java))
            }

            scraperServiceFactory.enqueueScrape(ScraperCaller.NOTIFICATION, false, orders)

            val properties = AmplitudeHelper.EventProperties()
            properties.set("Notification Type", 512)
            properties.set("Order Count", messageHrefs.size)
            properties.set("Launch App", "False")
            amplitudeHelper.trackEventWithProperties("Notification Received", properties)
        }

        // Independent of the hrefs: an order push without text returns no intent, so its scrape
        // runs without showing a notification.
        if (message != null) {
            intent = buildAmazonIntent()
        }

        return intent;
    }

    fun buildPriceDropIntent(message: String?, messageType : Int, messageHrefs: List<JSONObject>?) : Intent? {
        var intent : Intent? = null
        if (messageHrefs != null && !messageHrefs.isEmpty()) {
            // Only the first entry is used, and further entries are ignored. The same holds for
            // shipments.
            val json = messageHrefs.get(0)
            val item = Gson().fromJson(json.toString(), Item::class.java)

            Timber.tag("SliceNotificationReceiver").v("start item service");
            // Starts the item fetch before returning, so it runs whether or not the user taps the
            // notification.
            itemController.fetchItem(item)

            val href = item.href
            val bundle = Bundle()
            bundle.putString("key_pn_message", message)
            bundle.putInt("key_pn_message_type", messageType)
            bundle.putString("key_pn_resource_href", href)

            intent = Intent(context, PriceDropDetailsActivity::class.java)
            intent.putExtras(bundle)
            // NEW_TASK is needed because the intent may be started from a context that is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        return intent
    }

    fun buildShipmentIntent(message: String?, messageType : Int, messageHrefs: List<JSONObject>?) : Intent? {
        var intent : Intent? = null;
        if (messageHrefs != null && !messageHrefs.isEmpty()) {
            val json = messageHrefs.get(0)
            val shipment = Gson().fromJson(json.toString(), Shipment::class.java)
            // When Gson yields null, no intent is built, and the raw first entry and the list size
            // are reported instead.
            if (shipment != null) {
                val href: String = shipment.href
                val bundle = Bundle()
                bundle.putString("key_pn_message", message)
                bundle.putInt("key_pn_message_type", messageType)
                bundle.putString("key_pn_resource_href", href)

                intent = Intent(context, ShipmentDetailsActivity::class.java)
                intent.putExtras(bundle)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            } else {
                val properties = AmplitudeHelper.EventProperties()
                val msgHref = messageHrefs.get(0)
                // Example: a single entry {} gives the Resource string "<{}>, size 1".
                val resource = StringBuilder("<")
                        .append(msgHref.toString()).append(">, size ").append(messageHrefs.size).toString()
                properties.set("Resource", resource)
                amplitudeHelper.trackEventWithProperties("NULL Shipment Notification",  properties)
            }
        }

        return intent;
    }
}
