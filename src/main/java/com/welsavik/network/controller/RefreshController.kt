/*
 * Throttles and schedules server refreshes for orders, shipments, recent shipments, items, price
 * drops, merchants and mailboxes, each keyed by an R.id loader id. refresh() drops ids fetched too
 * recently, posts a RefreshEvent with the ids that remain, and starts a job for each of them
 * through its own Handler. Completion events from the fetch jobs arrive on the EventBus, clear the
 * running mark and re-post the same job as a poll. All throttle and running-job state sits in the
 * companion object, so instances share it, and reset() clears it on logout, on OpenID completion
 * or when an inbox is linked.
 */
package com.welsavik.network.controller

import android.os.Handler
import android.os.Looper
import com.welsavik.R
import com.welsavik.SliceAppConfig
import com.welsavik.SliceApplication
import com.welsavik.amazon.ScraperServiceFactory
import com.welsavik.amazon.scraper.ScraperCaller
import com.welsavik.auth.LinkInboxPasswordFragment
import com.welsavik.auth.OAuthPresenter
import com.welsavik.database.SliceDB
import com.welsavik.network.job.item.FetchItemJob
import com.welsavik.network.job.mailbox.FetchMailboxJob
import com.welsavik.network.job.merchant.FetchMerchantJob
import com.welsavik.network.job.order.FetchOrderJob
import com.welsavik.network.job.provider.FetchProviderJob
import com.welsavik.network.job.purchasetype.FetchPurchaseTypeJob
import com.welsavik.network.job.shipment.FetchShipmentJob
import com.welsavik.network.job.webpage.FetchWebPageFilterJob
import com.welsavik.utils.Preferences
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject
import javax.inject.Singleton

@Singleton public class RefreshController {

    /**
     * Holds the fetch that a job Handler runs once its delay has elapsed; each
     * start*JobAfterInterval method supplies one.
     */
    public interface JobCallback {
        public fun startJob()
    }

    private val application:SliceApplication;
    private val db: SliceDB;
    private val applicationController:ApplicationController;
    private val deviceIdentifierController:DeviceIdentifierController;
    private val orderController:OrderController;
    private val itemController:ItemController
    private val merchantController:MerchantController
    private val mailboxController:MailboxController
    private val purchaseTypeController:PurchaseTypeController
    private val categoryController:CategoryController
    private val providerController:ProviderController
    private val shipperController:ShipperController
    private val shipmentController:ShipmentController
    private val updateController:UpdateController
    private val userController:UserController
    private val webPageController:WebPageController
    private val eventBus:EventBus
    private val preferences: Preferences

    private val scraperServiceFactory: ScraperServiceFactory
    private val appConfig: SliceAppConfig

    /**
     * Carries the ids that passed the throttle, which may be an empty list when every requested id
     * was fetched too recently.
     */
    public class RefreshEvent(public val refreshResourceIds:List<Int>)

    @Inject
    public constructor(application: SliceApplication, db: SliceDB, applicationController: ApplicationController, deviceIdentifierController: DeviceIdentifierController, orderController: OrderController,
                       itemController: ItemController, merchantController: MerchantController, mailboxController: MailboxController,
                       purchaseTypeController: PurchaseTypeController, categoryController:CategoryController,providerController: ProviderController,
                       shipperController: ShipperController, shipmentController: ShipmentController, updateController: UpdateController,  userController: UserController,
                       webPageController:WebPageController, eventBus: EventBus, preferences: Preferences, scraperServiceFactory: ScraperServiceFactory, appConfig: SliceAppConfig) {

        this.application = application;
        this.db = db;
        this.applicationController = applicationController;
        this.deviceIdentifierController = deviceIdentifierController;
        this.orderController = orderController
        this.itemController = itemController;
        this.merchantController = merchantController;
        this.mailboxController = mailboxController
        this.purchaseTypeController = purchaseTypeController;
        this.categoryController = categoryController;
        this.providerController = providerController
        this.shipperController = shipperController;
        this.shipmentController = shipmentController;
        this.updateController = updateController;
        this.userController = userController;
        this.webPageController = webPageController;
        this.eventBus = eventBus
        this.scraperServiceFactory = scraperServiceFactory
        this.appConfig = appConfig
        this.preferences = preferences
        /**
         * Registration must come last, after every field is assigned, because handlers may be
         * called as soon as the instance is registered.
         */
        this.eventBus.register(this)
    }

    /**
     * Returns the ids that are due, and stamps each one with the current time as it passes, so the
     * throttle runs from when a refresh was requested, not from when the fetch finished.
     */
    private fun filterOutResourceJustBeenRefreshed(refreshConfig: RefreshConfig): ArrayList<Int> {
        val refreshTimeout = if (refreshConfig.highPriority) FORCE_REFRESH_TIMEOUT else NORMAL_REFRESH_TIMEOUT
        val currentTime = System.currentTimeMillis()
        val refreshResourceIds = ArrayList<Int>()
        refreshConfig.resourceIds.forEach {
            if(refreshConfig.checkLastRefreshTime) {
                // An id with no entry reads as 0, so the time since then is the whole epoch time
                // and the id always passes.
                val lastRefreshTime = resourceRefreshTimeMap.get(it) ?: 0
                // Example: last refresh 10 minutes ago gives 600000 ms. That fails the normal
                // 1800000 timeout but passes the high-priority 30000 timeout. A duplicate id in
                // the same call reads the timestamp just stored, gives 0, and is dropped.
                if (currentTime - lastRefreshTime > refreshTimeout) {
                    refreshResourceIds.add(it)
                    resourceRefreshTimeMap.put(it, currentTime)
                }
            }else {
                refreshResourceIds.add(it)
                resourceRefreshTimeMap.put(it, currentTime)
            }
        }
        return refreshResourceIds
    }

    @Subscribe public fun onEvent(loggedOutEvent:AbstractAuthController.LoggedOutEvent) {
        Timber.tag(TAG).v("onLogout ")
        reset()
    }

    /**
     * Also triggers the user-data, static-data and scraper refreshes, which run even when every
     * resource id was throttled. It always returns true.
     */
    public fun refresh(refreshConfig:RefreshConfig): Boolean {
        Timber.tag(TAG).v("refresh, priority ${refreshConfig.highPriority}, resourceIds ${refreshConfig.resourceIds} checkLastRefreshTime ${refreshConfig.checkLastRefreshTime}");

        val reducedResourceIds = filterOutResourceJustBeenRefreshed(refreshConfig);
        Timber.tag(TAG).v("refresh reducedResourceIds${reducedResourceIds}")
        val refreshEvent = RefreshEvent(reducedResourceIds)
        // The event is posted before any job starts, so subscribers learn which ids are about to
        // be loaded.
        eventBus.post(refreshEvent)

        if (reducedResourceIds.size > 0) {
            reducedResourceIds.forEach {
                // Clears old start stamps so isOKToStart can pass these ids again; without this an
                // id started once would never start from refresh again.
                jobStartingTime.remove(it)
            }
            // Only the four user-visible content loaders set the loading flag. Merchants,
            // mailboxes and recent shipments never set it, and without login the request must be
            // high priority.
            if (refreshConfig.markLoadingFromServer && (application.isLoggedIn || refreshConfig.highPriority) && (reducedResourceIds.contains(R.id.loader_items_from_server) || reducedResourceIds.contains(R.id.loader_orders_from_server) ||
                            reducedResourceIds.contains(R.id.loader_shipments_from_server) || reducedResourceIds.contains(R.id.loader_price_drops_from_server))) {
                Timber.tag(TAG).v("loadingFromServer true")
                isLoadingFromServer = true
            }

            // Marks the ids as running. The completion event handlers remove them again.
            runningJob.addAll(reducedResourceIds)
            reducedResourceIds.forEach {
                // For ids just cleared from jobStartingTime this is true on the first copy. A
                // duplicate id fails it, because the put below has already stamped the first copy.
                if (isOKToStart(it)) {
                    jobStartingTime.put(it,System.currentTimeMillis())
                    if (it == R.id.loader_orders_from_server) {
                        // Zero for both intervals makes the first fetch run on the next pass of
                        // the Handler's looper. Only the completion handlers pass real polling
                        // intervals.
                        startOrderJobAfterInterval(refreshConfig.highPriority, 0, 0)
                    } else if (it == R.id.loader_shipments_from_server) {
                       startShipmentJobAfterInterval(refreshConfig.highPriority, 0, 0)
                    } else if (it == R.id.loader_recent_shipments_from_server) {
                        startRecentShipmentJobAfterInterval(refreshConfig.highPriority, 0, 0)
                    } else if (it == R.id.loader_items_from_server) {
                        startItemJobAfterInterval(refreshConfig.highPriority, 0, 0)
                    } else if (it == R.id.loader_price_drops_from_server) {
                        startPriceDropJobAfterInterval(refreshConfig.highPriority, 0, 0)
                    } else if (it == R.id.loader_merchants_from_server) {
                        startMerchantJobAfterInterval(refreshConfig.highPriority, 0, 0)
                    } else if (it == R.id.loader_mailboxes_from_server) {
                      startMailboxJobAfterInterval(refreshConfig.highPriority, 0, 0)
                    }
                }
            }
        } else {
            Timber.tag(TAG).v("last refresh is within ${if (refreshConfig.highPriority) FORCE_REFRESH_TIMEOUT/1000 else NORMAL_REFRESH_TIMEOUT/1000} seconds, give it some break")
        }

        refreshUserData()
        refreshStaticData()

        startAmazonScraper()

        return true
    }

    /**
     * True when the id is marked running and has no start stamp yet.
     */
    private fun isOKToStart(resourceId:Int): Boolean {
        return runningJob.contains(resourceId) && !jobStartingTime.containsKey(resourceId);
    }

    private fun refreshStaticData() {
        val currentTime = System.currentTimeMillis()
        // 86400000 ms is 24 hours. lastSystemDataLoadTime only moves forward when purchase types
        // load successfully, so failed loads are retried on the next refresh.
        val refreshStaticData = currentTime - preferences.lastSystemDataLoadTime > 86400000L
        Timber.tag(TAG).v("refreshStaticData, refreshStaticData ${refreshStaticData}")
        // The no-argument Handler() binds to the calling thread's Looper, so the delayed fetch is
        // only scheduled on the main thread and is otherwise skipped.
        if (refreshStaticData && Looper.myLooper() == Looper.getMainLooper()) {
            Handler().postDelayed(object:Runnable {
                public override fun run() {
                    Timber.tag(TAG).v("fetchPurchaseTypes")
                    purchaseTypeController.fetchPurchaseTypes()
                    categoryController.fetchCategories()
                    shipperController.fetchShippers()
                }
            }, 3000)
        }

        // These two have their own timers and run whether or not the 24-hour static data is due.
        refreshWebPageFilters()
        refreshProviders()
    }

    /**
     * Does not cancel runnables already pending on the job Handlers; each of those re-checks
     * isLoggedIn before it fetches. After a reset the next refresh lets every id through.
     */
    internal fun reset() {
        resourceRefreshTimeMap.clear()
        runningJob.clear()

        jobStartingTime.clear()

        isLoadingFromServer = false
        // Goes back to true, the same value as before any order batch was seen.
        isLastOrderBatch = true
    }

    public fun refreshProviders() {
        val currentTime = System.currentTimeMillis()
        // 172800000 ms is 48 hours. The timestamp is only updated by the FetchedProvidersEvent
        // handler on success.
        val refreshProvider = currentTime - preferences.lastProviderLoadTime > 172800000L
        if (refreshProvider) {
            Timber.tag(TAG).v("refreshStaticData, provider update")
            providerController.fetchProviders()
        }
    }

    public fun refreshWebPageFilters() {
        val currentTime = System.currentTimeMillis()
        val refreshProvider = currentTime - preferences.lastPageFilterLoadTime > 86400000L
        if (refreshProvider) {
            Timber.tag(TAG).v("refreshStaticData, filter update")
            // The time is stamped before fetching so repeated refreshes don't queue duplicate
            // filter fetches. The success handler stamps it again when the fetch completes.
            preferences.lastPageFilterLoadTime = currentTime
            webPageController.fetchWebPageFilters()
        }
    }

    /**
     * Runs only on the main thread, for the same Handler() looper reason as refreshStaticData, and
     * fetches 3 s later on every refresh call without any throttle.
     */
    private fun refreshUserData() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Handler().postDelayed(object:Runnable {
                public override fun run() {
                    userController.fetchUser()
                    applicationController.fetchApplication()
                    updateController.update()
                    deviceIdentifierController.addDeviceIdentifiers(false)
                    // Reports once: only when a non-zero attestation time exists and no report is
                    // recorded. The flag is set right after the update call, without waiting for
                    // its result.
                    if (!preferences.euResidentAttestationReported && preferences.euResidentAttestationTime != 0L) {
                        Timber.tag(TAG).v("report EU Resident attestation")
                        userController.updateUserAttestation()
                        preferences.euResidentAttestationReported = true
                    }
                }
            }, 3000)
        }
    }

    /**
     * Signing in through OpenID starts a new session, so every resource is made due again.
     */
    @Subscribe public fun onEvent(finishedOpenIdEvent:OAuthPresenter.FinishedOpenIdEvent) {
        Timber.tag(TAG).v("on FinishedOpenIdEvent")
        reset()
    }

    /**
     * A newly linked inbox means new data may exist, so all throttle and running state is cleared.
     */
    @Subscribe public fun onEvent(linkedInboxEvent: LinkInboxPasswordFragment.LinkedInboxEvent) {
        Timber.tag(TAG).v("on LinkedInboxEvent")
        reset()
    }

    /**
     * Shared scheduler for all job kinds. jobHandler decides which pending job gets replaced, and
     * id is only used to drop the start stamp when the job cannot run.
     */
    private fun startJobAfterInterval(forceStart:Boolean, id:Int, jobHandler:Handler, fastInterval:Long, normalInterval:Long, jobCallback:JobCallback) {
        // Drops any fetch already pending on this Handler, so each resource has at most one
        // scheduled fetch and a new schedule replaces the old one.
        jobHandler.removeCallbacksAndMessages(null)

        Timber.tag(TAG).v("startJobAfterInterval: ${id}")
        if (application.isLoggedIn || forceStart) {
            // The mailbox DAO is read on the calling thread here and again on the next line.
            val onBoarding = SliceDB.mailboxDao.getMailboxes(false).any { it.isOnBoarding } || appConfig.isRecent
            val onUpdating = SliceDB.mailboxDao.getMailboxes(false).any { it.isUpdating }
            // True when lastUpdateTime falls within SESSION_START_THRESHOLD (60 s) of now.
            val updateJstTriggered = System.currentTimeMillis() - preferences.lastUpdateTime < SESSION_START_THRESHOLD

            Timber.tag(TAG).v("startJobAfterInterval: onBoarding ${onBoarding}, onUpdating ${onUpdating}, updateJstTriggered ${updateJstTriggered}")
            jobHandler.postDelayed(object : Runnable {
                override fun run() {
                    // Login is checked again at run time because the user may log out during the
                    // delay, up to POLLING_INTERVAL.
                    if (application.isLoggedIn || forceStart) {
                        Timber.tag(TAG).v("jobCallback.startJob")
                        jobCallback.startJob()
                    }
                }
            }, if (onBoarding || onUpdating || updateJstTriggered) fastInterval else normalInterval)
        } else {
            Timber.tag(TAG).v("user is not authenticated or app in bg, stop the service")
            // Removing the stamp lets isOKToStart accept this id again on a later refresh after
            // login.
            jobStartingTime.remove(id)
        }
    }


    private fun startOrderJobAfterInterval(forceStart:Boolean, fastInterval:Long, normalInterval:Long) {
        Timber.tag(TAG).v("startOrderJobAfterInterval, id ${R.id.loader_orders_from_server}")
        startJobAfterInterval(forceStart, R.id.loader_orders_from_server, orderJobHandler, fastInterval, normalInterval, object:JobCallback {
            public override fun startJob() {
                // Fetches incrementally from the last order server time kept in preferences.
                orderController.fetchOrders(preferences.lastOrdersServerTime)
            }
        })
    }

    private fun startShipmentJobAfterInterval(forceStart:Boolean, fastInterval:Long, normalInterval:Long) {
        Timber.tag(TAG).v("startShipmentJobAfterInterval, id ${R.id.loader_shipments_from_server} fastInterval $fastInterval normalInterval $normalInterval")
        startJobAfterInterval(forceStart, R.id.loader_shipments_from_server, shipmentJobHandler, fastInterval, normalInterval, object:JobCallback {
            public override fun startJob() {
                Timber.tag(TAG).v("startShipmentJobAfterInterval, id ${R.id.loader_shipments_from_server} in JobCallback")
                shipmentController.fetchShipments(preferences.lastShipmentsServerTime, false)
            }
        })
    }

    private fun startRecentShipmentJobAfterInterval(forceStart:Boolean, fastInterval:Long, normalInterval:Long) {
        Timber.tag(TAG).v("startRecentShipmentJobAfterInterval, id ${R.id.loader_recent_shipments_from_server}")
        startJobAfterInterval(forceStart, R.id.loader_recent_shipments_from_server, recentShipmentJobHandler, fastInterval, normalInterval, object:JobCallback {
            public override fun startJob() {
                // Uses the same shipment fetch as the full job but with its own server time and a
                // true flag, and runs on its own Handler so the two shipment polls never cancel
                // each other.
                shipmentController.fetchShipments(preferences.lastRecentShipmentsServerTime, true)
            }
        })
    }

    internal fun startItemJobAfterInterval(forceStart:Boolean, fastInterval:Long, normalInterval:Long) {
        Timber.tag(TAG).v("startItemJobAfterInterval, id ${R.id.loader_items_from_server}")
        startJobAfterInterval(forceStart, R.id.loader_items_from_server, itemJobHandler, fastInterval, normalInterval, object:JobCallback {
            public override fun startJob() {
                Timber.tag(TAG).v("start fetching items after interval")
                itemController.fetchItems(preferences.lastItemsServerTime)
            }
        })
    }


    internal fun startPriceDropJobAfterInterval(forceStart:Boolean, fastInterval:Long, normalInterval:Long) {
        Timber.tag(TAG).v("startPriceDropJobAfterInterval, id ${R.id.loader_price_drops_from_server}")
        startJobAfterInterval(forceStart, R.id.loader_price_drops_from_server, priceDropJobHandler, fastInterval, normalInterval, object:JobCallback {
            public override fun startJob() {
                Timber.tag(TAG).v("start fetching price drops after interval")
                // Price drops always start from 0 instead of a stored server time.
                itemController.fetchPriceDrops(0)
            }
        })
    }

    internal fun startMerchantJobAfterInterval(forceStart:Boolean, fastInterval:Long, normalInterval:Long) {
        Timber.tag(TAG).v("startMerchantJobAfterInterval, id ${R.id.loader_merchants_from_server}")
        startJobAfterInterval(forceStart, R.id.loader_merchants_from_server, merchantJobHandler, fastInterval, normalInterval, object:JobCallback {
            public override fun startJob() {
                Timber.tag(TAG).v("start fetching merchants after interval")
                merchantController.fetchMerchants(preferences.lastMerchantsServerTime)
            }
        })
    }

    internal fun startMailboxJobAfterInterval(forceStart:Boolean, fastInterval:Long, normalInterval:Long) {
        Timber.tag(TAG).v("startMailboxJobAfterInterval, id ${R.id.loader_mailboxes_from_server}")
        startJobAfterInterval(forceStart, R.id.loader_mailboxes_from_server, mailboxJobHandler, fastInterval, normalInterval, object:JobCallback {
            public override fun startJob() {
                Timber.tag(TAG).v("start fetching mailboxes after interval")
                mailboxController.fetchMailboxes()
            }
        })
    }

    /**
     * Every order completion ends the running mark and the loading flag, success or not. Polling
     * only continues after a successful final batch; otherwise the next refresh call must restart
     * it.
     */
    @Subscribe public fun onEvent(fetchedOrdersEvent:FetchOrderJob.FetchedOrdersEvent) {
        Timber.tag(TAG).v("on FetchOrderJob.FetchedOrdersEvent event.isSuccess ${fetchedOrdersEvent.isSuccess}, event.isLastBatch ${fetchedOrdersEvent.isLastBatch}")

        runningJob.remove(R.id.loader_orders_from_server)

        if (fetchedOrdersEvent.isSuccess && fetchedOrdersEvent.isLastBatch) {
            startOrderJobAfterInterval(false, FAST_POLLING_INTERVAL, POLLING_INTERVAL)
        }

        isLoadingFromServer = false
        // Mirrors the batch flag, so it reads false while an order fetch is part-way through its
        // batches.
        isLastOrderBatch = fetchedOrdersEvent.isLastBatch
    }

    @Subscribe public fun onEvent(fetchedShipmentsEvent:FetchShipmentJob.FetchedShipmentsEvent) {
        Timber.tag(TAG).v("on FetchShipmentJob.FetchedShipmentsEvent")

        runningJob.remove(R.id.loader_shipments_from_server)

        if (fetchedShipmentsEvent.isSuccess && fetchedShipmentsEvent.isLastBatch) {
            startShipmentJobAfterInterval(false, FAST_POLLING_INTERVAL, POLLING_INTERVAL)
        }
        isLoadingFromServer = false
    }

    @Subscribe public fun onEvent(fetchedItemsEvent:FetchItemJob.FetchedItemsEvent) {
        // One item event type serves both jobs; isPriceDropOnly picks which resource id it
        // completes and which poll is re-scheduled.
        val resourceId = if (fetchedItemsEvent.isPriceDropOnly) R.id.loader_price_drops_from_server else R.id.loader_items_from_server

        runningJob.remove(resourceId)

        if (fetchedItemsEvent.isSuccess && fetchedItemsEvent.isLastBatch) {
            if (fetchedItemsEvent.isPriceDropOnly) {
                startPriceDropJobAfterInterval(false, FAST_POLLING_INTERVAL, POLLING_INTERVAL)
            } else {
                startItemJobAfterInterval(false, FAST_POLLING_INTERVAL, POLLING_INTERVAL)
            }
        }
        Timber.tag(TAG).v("loadingFromServer false")
        isLoadingFromServer = false
    }

    @Subscribe public fun onEvent(fetchedMerchantsEvent:FetchMerchantJob.FetchedMerchantsEvent) {
        runningJob.remove(R.id.loader_merchants_from_server)

        // Merchants and mailboxes ignore batches and re-poll after any successful fetch. A failure
        // stops polling until the next refresh.
        if (fetchedMerchantsEvent.isSuccess) {
            startMerchantJobAfterInterval(false, FAST_POLLING_INTERVAL, POLLING_INTERVAL)
        }
    }

    @Subscribe public fun onEvent(fetchedMailboxesEvent:FetchMailboxJob.FetchedMailboxesEvent) {
        runningJob.remove(R.id.loader_mailboxes_from_server)

        if (fetchedMailboxesEvent.isSuccess) {
            startMailboxJobAfterInterval(false, FAST_POLLING_INTERVAL, POLLING_INTERVAL)
        }
    }

    /**
     * This is the only place that advances the 24-hour static-data timer; category and shipper
     * results do not affect it.
     */
    @Subscribe public fun onEvent(fetchedPurchaseTypeEvent:FetchPurchaseTypeJob.FetchedPurchaseTypesEvent) {
        if (fetchedPurchaseTypeEvent.isSuccess) {
            preferences.lastSystemDataLoadTime = System.currentTimeMillis()
        }
    }

    @Subscribe public fun onEvent(fetchedProviderEvent:FetchProviderJob.FetchedProvidersEvent) {
        if (fetchedProviderEvent.isSuccess) {
            preferences.lastProviderLoadTime = System.currentTimeMillis()
        }
    }

    @Subscribe public fun onEvent(fetchedWebPageFilterEvent:FetchWebPageFilterJob.FetchedWebPageFiltersEvent) {
        if (fetchedWebPageFilterEvent.isSuccess()) {
            preferences.lastPageFilterLoadTime = System.currentTimeMillis()
        }
    }

    /**
     * 60 * 60 * 1000 is 3600000 ms, one hour, computed in Int without overflow. The time is
     * stamped when the scrape is enqueued, so a failed scrape still waits an hour.
     */
    private fun startAmazonScraper() {
        val currentTime = System.currentTimeMillis()
        val durationSinceLastScraping = currentTime - preferences.lastAmazonScrapingTime
        Timber.tag(TAG).v("startAmazonScraper: ${durationSinceLastScraping > 60 * 60 * 1000}")
         if (durationSinceLastScraping > 60 * 60 * 1000) {
            //refresh scraping every hour
            scraperServiceFactory.enqueueScrape(ScraperCaller.UI, false, null)
            preferences.lastAmazonScrapingTime = currentTime
         }
    }

    /**
     * Set by refresh when a content load starts and cleared by the order, shipment and item
     * completion handlers. Outside callers can only read it.
     */
    public var isLoadingFromServer:Boolean = false
        internal set

    /**
     * Outside callers can only read it. It follows the last order event's batch flag, and reset
     * sets it back to true.
     */
    public var isLastOrderBatch:Boolean = true
        internal set

    companion object {
        private const val TAG = "RefreshController"

        @JvmStatic
        public val ORDER_RESOURCE_IDS = intArrayOf(R.id.loader_recent_shipments_from_server, R.id.loader_orders_from_server, R.id.loader_mailboxes_from_server)

        //30 seconds
        private const val FORCE_REFRESH_TIMEOUT = 30000L
        //30 minutes
        private const val NORMAL_REFRESH_TIMEOUT = 1800000L

        /**
         * 60000 ms: for this long after lastUpdateTime, polls use the fast interval.
         */
        private val SESSION_START_THRESHOLD = 60000L

        /**
         * Last time each id passed the throttle, in epoch milliseconds. Stored statically, so it
         * lasts as long as the process.
         */
        private val resourceRefreshTimeMap = HashMap<Int, Long>()

        /**
         * Time each id's job was scheduled from refresh. A present key blocks refresh from
         * starting that id again until refresh or reset clears it.
         */
        private val jobStartingTime: HashMap<Int, Long> = HashMap()
        /**
         * Ids whose fetch is in flight: added by refresh, removed by the completion handlers.
         */
        private val runningJob = HashSet<Int>()

        /**
         * 120000 ms, two minutes between routine polls.
         */
        private const val POLLING_INTERVAL:Long = 120000L

        /**
         * 10000 ms, used while mailboxes are onboarding or updating.
         */
        private const val FAST_POLLING_INTERVAL:Long = 10000L

        /**
         * Created with no-argument Handler() when the companion first initializes, so each binds
         * to that thread's Looper and all job runnables run there. The app has one Handler per
         * resource, so cancelling one never touches another.
         */
        private val mailboxJobHandler = Handler()

        private val orderJobHandler = Handler()

        private val shipmentJobHandler = Handler()

        private val recentShipmentJobHandler = Handler()

        private val itemJobHandler = Handler()

         private val priceDropJobHandler = Handler()

        private val merchantJobHandler = Handler()
    }
}
