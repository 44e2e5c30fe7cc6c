/*
 * Runs as a background job that uploads one order's scraped web page payload and reports the
 * outcome. The order, a payload file path, the target url, the headers, a filter, a start time and
 * a page count all arrive in the intent extras. The payload file is read and deleted, then its
 * text is posted to the web page service under the order's resource address. A response with a
 * result marks order attributes, and any other outcome flags the order with scrapeError and saves
 * it. Each run past the extras check tracks one analytics event and sends SUCCESS or ERROR to the
 * optional ResultReceiver.
 */
package com.welsavik.amazon

import android.content.Intent
import android.os.ResultReceiver
import androidx.core.app.JobIntentService
import app.crashreport.SentryLogger
import com.welsavik.SliceApplication
import com.welsavik.common.model.Order
import com.welsavik.common.utils.FileUtils
import com.welsavik.database.SliceDB
import com.welsavik.external.AmplitudeHelper
import com.welsavik.network.ApiEndpointHelper
import com.welsavik.network.ApiServiceFactory
import com.welsavik.network.CommonRequestInterceptor
import com.welsavik.network.RestHelper
import com.welsavik.network.response.ResultCode
import com.welsavik.network.response.WebPagesResponse
import com.welsavik.network.service.WebPageService
import com.welsavik.utils.Preferences
import io.sentry.Sentry
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import java.io.File
import javax.inject.Inject
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.android.AndroidLog
import timber.log.Timber

class WebPageUploaderJobService : JobIntentService() {
    private val LOG_TAG = "WebPageUploaderJobService"

    @Inject
    lateinit var amplitudeHelper: AmplitudeHelper
    @Inject
    lateinit var db: SliceDB
    @Inject
    lateinit var preferences: Preferences
    @Inject
    lateinit var apiServiceFactory: ApiServiceFactory
    @Inject
    lateinit var sentryHelper: SentryLogger

    override fun onHandleWork(intent: Intent) {
        val sliceApplication = applicationContext as SliceApplication
        // Injection must come first, because every lateinit @Inject field below would throw if it
        // were read before this call.
        sliceApplication.appComponent.injectWebPageUploadJob(this)

        // Starts as SUCCESS, and only the null-result branch and the two catch blocks change it to
        // ERROR.
        var result = ResultCode.SUCCESS.value

        // Missing or empty extras end the job without an analytics event or a receiver callback.
        val extras = intent.extras ?: return
        try {
            // Any exception while the bundle is checked is handled the same way as an empty
            // bundle.
            if (extras.isEmpty) {
                return
            }
        } catch (ignore: Exception) {
            return
        }

        val receiver = extras.getParcelable<ResultReceiver>("key_result_receiver")
        val order = extras.getSerializable("key_order") as Order

        val payload = extras.getString("key_payload")
        val headers = extras.getString("key_http_headers")
        val url = extras.getString("key_url")
        val filter = extras.getString("key_filter")
        // Set by the caller, so the total time below covers the whole process, not only this
        // upload.
        val ldoStartTime = extras.getLong("key_ldo_start")
        val pageCount = extras.getInt("key_page_count")

        val sliceApp = application as SliceApplication

        // Built on every run, so the current request token from preferences is the one used.
        val requestInterceptor =
            CommonRequestInterceptor(
                CommonRequestInterceptor.Param(
                    sliceApp.clientId,
                    sliceApp.appVersionNameOnDevice,
                    sliceApp.appVersionCodeOnDevice,
                    preferences.requestToken))

        val adapter =
            RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setLog(AndroidLog("retrofit"))
                .setEndpoint(apiServiceFactory.apiEndPoint)
                .setRequestInterceptor(requestInterceptor)
                .setClient(RestHelper.newOkHttpClient())
                .build()

        val service = adapter.create(WebPageService::class.java)

        val eventProperties = AmplitudeHelper.EventProperties()
        eventProperties.set("Slice Order", "${order.getKey()}")
        var event = ""
        // Stays 0 if a failure happens before the file is read, so the Sentry message then reports
        // payload size 0.
        var ldoSize = 0

        try {
            Timber.tag(LOG_TAG).v("upload order web page ${order.getKey()}, payloadFile" + payload)

            // For order key 42 this gives the resource endpoint followed by "/orders/42".
            val orderHref = StringBuilder().append(ApiEndpointHelper.getResourceEndPoint(apiServiceFactory.apiEndPoint))
                .append("/orders/").append(order.getKey())
                .toString()

            // read the json string stored in the payload file.
            val file = File(payload!!)
            // A null payload throws at the line above, and that and any read error land in the
            // generic catch as a failed upload.
            val jsonText = FileUtils.readFile(file)
            ldoSize = jsonText.length
            // The file is deleted as soon as it is read, before the request is sent, whatever the
            // outcome.
            file.delete()

            val message = "upload order web page, " +
                    "orderHref $orderHref, payload size $ldoSize"
            Timber.tag(LOG_TAG).v(message)
            sentryHelper.recordBreadcrumb(message)

            // Only the network call is timed from here. ldoStartTime covers the whole process.
            val startTime = System.currentTimeMillis()
            val response: WebPagesResponse =
                service.addWebPage(orderHref, url, headers, jsonText, filter)
            val endTime = System.currentTimeMillis()
            // For example, ldoStartTime 10000 ms and endTime 25500 ms give 15.5 seconds.
            val ldoTotalTime: Double = (endTime - ldoStartTime) / 1000.0
            val ldoTotalTimeLog = String.format("total time for ldo order (%1\$s pages) : %2\$s", pageCount, ldoTotalTime)
            val timeUsed: Double = (endTime - startTime) / 1000.0
            Timber.tag(LOG_TAG).v(
                String.format("time to upload %1\$s bytes: %2\$s for order  %3\$s", jsonText.length, timeUsed, order.orderNumber)
            )
            Timber.tag(LOG_TAG).v("$ldoTotalTimeLog - ${order.orderNumber}")

            Timber.tag(LOG_TAG).v("result, result ${response.result}, ${response.error}")
            // Success depends only on a non-null result, not on whether the error field is empty.
            if (response.result != null) {
                Timber.tag(LOG_TAG).v("successfully upload web pages $response")
                // On success the order's detailStatus attribute becomes IN_PROCESS and needsUpdate
                // becomes false.
                db.orderAttributeDao.upsertByOrderAndAttribute(db.orderAttributeDao.toContentValues(order.getKey(), "detailStatus",
                        "IN_PROCESS"))
                db.orderAttributeDao.upsertByOrderAndAttribute(db.orderAttributeDao.toContentValues(order.getKey(), "needsUpdate", "false"))

                eventProperties.set("Time", ldoTotalTime)
                eventProperties.set("Number Of Pages", pageCount)
                event = "Amazon LDO Uploaded"
            } else {
                val error = response.error
                // The failure is kept on the order itself through the saved scrapeError flag.
                order.scrapeError = true
                db.orderDao.saveOrder(order)

                if (error != null) {
                    eventProperties.set("Message", error.error.substring(15))
                } else {
                    eventProperties.set("Message", "Unknown error when uploading order")
                }

                result = ResultCode.ERROR.value
                event = "Amazon LDO Upload Failed"
            }
        } catch (e: RetrofitError) {
            Timber.tag(LOG_TAG).v("fail to upload web pages :  ${e.message}")
            e.printStackTrace()
            result = ResultCode.ERROR.value
            eventProperties.set("Message", e.message)
            logToSentry("Amazon LDO Upload Failed , error ${e.message} + order "
                + "${order.getKey()}, payload size $ldoSize")
            event = "Amazon LDO Upload Failed"
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).v("fail to upload web pages :  $e")
            e.printStackTrace()
            result = ResultCode.ERROR.value
            eventProperties.set("Message", e.message)
            logToSentry("Amazon LDO Upload Failed , error ${e.message} + order "
                + "${order.getKey()}, payload size $ldoSize")
            event = "Amazon LDO Upload Failed"
        }

        // Every path through the try sets event, so exactly one success or failure event is sent.
        amplitudeHelper.trackEventWithProperties(event, eventProperties)

        // The receiver is optional and gets only the result code, with no data bundle.
        if (receiver != null) {
            Timber.tag(LOG_TAG).v("receiver send")
            receiver.send(result, null)
        }
    }

    /**
     * Does nothing when the helper is disabled. Otherwise it sends msg as an INFO-level event
     * through the stored client.
     */
    fun logToSentry(msg: String) {
        if (sentryHelper.enabled) {
            Timber.tag("SentryHelper").v("log $msg")

            val sentryEvent = EventBuilder()
                .withMessage(msg)
                .withLevel(Event.Level.INFO)
            Sentry.getStoredClient()
                .sendEvent(sentryEvent)
        }
    }
}
