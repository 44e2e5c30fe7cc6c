/*
 * Shows the shipments screen: a Mapbox map driven by a presenter above a tabbed ViewPager of
 * shipment lists, under a collapsing app bar. initContent wires the views, map, tabs and
 * analytics, and each lifecycle override forwards its call to the MapView when one exists.
 * onCreate builds the smart-lock loader that onActivityResult and onResume rely on. onResume may
 * restore credentials, then shows at most one of four prompts: auto-refund, link-Amazon, Amazon
 * error or inbox error. onDestroy unregisters the presenter from the event bus and clears the
 * references the presenter and loader hold back to this screen.
 */
package com.welsavik.ui.shipment

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import app.gdpr.AutoRefundPromptListener
import app.amazon.link.dialog.LinkAmazonDialog
import app.pricedrop.AutoRefundDialog
import app.shipments.ShipmentTabsAdapter
import app.shipments.ShipmentsMapPresenter
import app.shipments.SmartLockLoader
import app.shipments.FcmTokenListener
import app.shipments.SmartLockCompleteListener
import app.slice.order.AppConfig
import app.common.screen.ScreenSetup
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.mapbox.mapboxsdk.maps.MapView
import com.welsavik.R
import com.welsavik.SliceApplication
import com.welsavik.common.model.LinkedAccount
import com.welsavik.common.ui.utils.DialogFragmentManager
import com.welsavik.common.ui.widget.WebView
import com.welsavik.common.utils.SmartLockManager
import com.welsavik.database.SliceDB
import com.welsavik.network.controller.RefreshController
import com.welsavik.ui.common.DialogHelper
import com.welsavik.ui.common.DrawerActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Uses inherited members such as refreshController, database, eventBus, amplitudeHelper,
 * preferences, authController and appConfig.
 */
class ShipmentsActivity : DrawerActivity() {
    /**
     * Set in initContent, and every forwarding callback checks it for null first.
     */
    var mapView: MapView? = null
    /**
     * Created in initContent and detached and set to null in onDestroy.
     */
    var mapController: ShipmentsMapPresenter? = null
    /**
     * Created in onCreate; onResume dereferences it with !!, so it must exist before the first
     * resume.
     */
    var smartLockLoader: SmartLockLoader? = null
    lateinit var tabLayout: TabLayout
    lateinit var tabLayoutBackground: View
    lateinit var viewPager: ViewPager

    /**
     * The selected tab's label gets activeTypeface and every other label gets this one, through
     * updateTabTypefaces.
     */
    var inactiveTypeface: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    var activeTypeface: Typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)

    override fun initContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_shipments)
        // The !! makes a layout without this view fail at once instead of later.
        viewPager = findViewById<ViewPager>(R.id.viewpager)!!
        tabLayout = findViewById<TabLayout>(R.id.tab_layout)!!
        tabLayoutBackground = findViewById<View>(R.id.tab_layout_bg)!!
        // The offset listener installed here animates tabLayoutBackground, which is assigned just
        // above.
        setupAppBar()

        setupNavigationDrawer()
        setupToolbar()

        ScreenSetup.setup(this, AppConfig.SHIPMENTS)

        mapView = findViewById(R.id.mapView)
        // MapView needs onCreate with the saved state before use; the other overrides forward the
        // rest of the lifecycle.
        mapView!!.onCreate(savedInstanceState)
        // The presenter gets the opaque view and the pager, and getMapAsync below hands it the map
        // when it is ready.
        mapController = ShipmentsMapPresenter(this, findViewById<View>(R.id.opaque), viewPager, refreshController, database, eventBus, amplitudeHelper)
        mapView!!.getMapAsync(mapController)

        val adapter = ShipmentTabsAdapter(supportFragmentManager, applicationContext)
        // Keeps one neighbouring page alive on each side of the current one.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = adapter
        // Builds the tabs from the adapter's pages and keeps the selection in step with swiping.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            var collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
            var selectedPosition : Int = 0

            // Position 0 is tracked as Active and 1 as Past, and other positions send nothing.
            // Every selection also updates the presenter's empty message and restyles the labels.
            override fun onTabSelected(tab: TabLayout.Tab) {
                Timber.tag("ShipmentsActivity").v("selected tab " + tab.position);
                selectedPosition = tab.position
                when (tab.position) {
                    0 -> amplitudeHelper.trackScreen("Active Shipments")
                    1 -> amplitudeHelper.trackScreen("Past Shipments")
                }
                mapController?.showEmptyShipmentMessage(selectedPosition)
                updateTabTypefaces(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })

        // Only a fresh start records the initial screen, so a recreated activity does not count it
        // twice.
        if (savedInstanceState == null) {
            amplitudeHelper.trackScreen("Active Shipments")
        }

        //saving user agent
        val webView = findViewById<WebView>(R.id.hidden_web_view)
        // Stores the hidden WebView's user agent; if the view is missing or the string is empty,
        // the stored value stays unchanged.
        if (webView != null) {
            val userAgent = webView.settings.userAgentString
            if (!TextUtils.isEmpty(userAgent)) {
                preferences.userAgent = userAgent
            }
        }
    }

    /**
     * Handles only request codes 18452 and 18453, and only while the loader exists. On RESULT_OK
     * it copies the credential's password and the linked accounts into the database. On any other
     * result it only logs. In both cases smartLockCopied is reset afterwards.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.tag("ShipmentsActivity").v("onActivityResult")
        if (smartLockLoader != null) {
            Timber.tag("SmartLockLoader").v("onActivityResult:$requestCode:$resultCode:$data")
            if (requestCode == 18452 || requestCode == 18453) {
                if (resultCode == Activity.RESULT_OK) {
                    val credential: Credential? = data!!.getParcelableExtra(Credential.EXTRA_KEY)
                    if (credential != null) {
                        Timber.tag("SmartLockLoader").v("credential name : " + credential.name)
                        val smartLockManager = SmartLockManager()
                        val accounts = smartLockLoader!!.loadLinkedAccounts()
                        smartLockLoader!!.copyToDatabase(smartLockManager.getPassword(credential), accounts)
                    }
                } else {
                    Timber.tag("SmartLockLoader").e("Credential Read: NOT OK")
                }

                smartLockLoader!!.smartLockCopied = false
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the content lay out behind the status bar while keeping insets stable.
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Built here so that onActivityResult and onResume can use it.
        smartLockLoader = SmartLockLoader(this, database, preferences, appConfig)
        val instanceId = FirebaseInstanceId.getInstance()
        // The listener gets the instance id result asynchronously.
        instanceId.instanceId.addOnCompleteListener(FcmTokenListener(this))
    }

    /**
     * Unregistering and clearing the presenter's fields stops the event bus from keeping this
     * activity's views and map reachable.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mapView != null) {
            mapView!!.onDestroy()
        }
        if (mapController != null) {
            mapController!!.eventBus.unregister(mapController)
            mapController!!.context = null
            mapController!!.emptyContainer = null
            mapController!!.viewPager = null
            mapController!!.map = null
            mapController = null
        }

        if (smartLockLoader != null) {
            // Cleared here, which also makes the onResume credential check skip for this loader.
            smartLockLoader!!.activity = null
            smartLockLoader = null
        }
    }

    /**
     * Both list events, empty and non-empty, lead to the same back-stack check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseShipmentsFragment.ShownEmptyShipmentsListEvent) {
        popBackStackIfNeeded()
    }

    public override fun onPause() {
        super.onPause()
        if (mapView != null) {
            mapView!!.onPause()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapView != null) {
            mapView!!.onSaveInstanceState(outState)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (mapView != null) {
            mapView!!.onLowMemory()
        }
    }

    /**
     * Runs after state restore, so the selected position reflects a restored page.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        updateTabTypefaces(tabLayout.selectedTabPosition)
    }

    override fun onResume() {
        super.onResume()
        if (mapView != null) {
            mapView!!.onResume()
        }

        // The check runs only while the loader still points at an activity.
        if (smartLockLoader!!.activity != null) {
            val amazonAccountList = smartLockLoader!!.loadLinkedAccounts()
            Timber.tag("SmartLockLoader").v("loadCredentials amazonAccountList size %s", amazonAccountList.size)
            val currentTime = System.currentTimeMillis()
            // The window is 1 hour, which is 3,600,000 ms. If no accounts are linked and the last
            // check is older than that, the time is stored first and then the credentials are
            // requested.
            if (amazonAccountList.isEmpty() && currentTime - smartLockLoader!!.preferences.smartLockCredentialsCheckTime > 1L * 60 * 60 * 1000L) {
                smartLockLoader!!.preferences.smartLockCredentialsCheckTime = currentTime
                Timber.tag("SmartLockLoader").v("restore credentials ")
                val smartLockManager = SmartLockManager()
                smartLockManager.request(smartLockLoader!!.credentialsClient, SmartLockCompleteListener(
                        smartLockLoader!!, smartLockManager, amazonAccountList))
            }
            // Set on every pass through here, whether or not a request went out; it is read below
            // as hasNoPendingOrders.
            smartLockLoader!!.preferences.amazonSmartLockChecked = true
        }
        // Every prompt below needs an authorized user, and each later prompt is tried only if no
        // earlier one was shown.
        if (authController.isAuthorized) {
            var showAmazonDialog = false
            val lastCreditPromptTimeMillis = preferences.autoRefundPromptTime
            //if last prompt was offered more than 1 year ago
            if (System.currentTimeMillis() - lastCreditPromptTimeMillis >= 365 * 24 * 60L * 60L * 1000L) {
                val userId = 1L
                val applicationDao = SliceDB.applicationDao
                val application = applicationDao.getApplication(userId)
                if (application != null) {
                    // Reads the preference map entry as a Boolean; the dialog appears only when
                    // the user is not subscribed.
                    val isSubscribed = application.preferences.get("autoRequestRefunds") as Boolean
                    if (!isSubscribed) {
                        val dialog = AutoRefundDialog(this)
                        dialog.show()
                        showAmazonDialog = true
                        preferences.autoRefundPromptTime = System.currentTimeMillis()
                    }
                }
            }

            if (!showAmazonDialog) {
                //if nudged user to link in the last 30 days
                val showedAmazonRecentlyDialog = System.currentTimeMillis() - preferences.linkAmazonDialogSeenTime < 1L * 60 * 60 * 24 * 30 * 1000L
                var showAmazonLinkDialog = false
                var showAmazonErrorDialog = false
                val hasNoPendingOrders = preferences.amazonSmartLockChecked
                //if database doesn't have linked amazon accounts for the user
                val hasNoAmazonAccounts = !SliceDB.linkedAccountDao.hasValidAmazonAccount(preferences.userId)

                val sessionCount = preferences.sessionCount
                // Example: with sessionCount 4, no link dialog in 30 days, no valid Amazon account
                // and the smart-lock flag set, the link dialog is shown and its time is stored.
                if (sessionCount > 3 && !showedAmazonRecentlyDialog && hasNoAmazonAccounts && hasNoPendingOrders) {
                    //show link amazon account dialog
                    val dialog = LinkAmazonDialog(this, AutoRefundPromptListener(this))
                    dialog.show()
                    showAmazonLinkDialog = true
                    preferences.linkAmazonDialogSeenTime = System.currentTimeMillis()
                }

                if (!showAmazonLinkDialog) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // The window is 15 days, which is 1,296,000,000 ms.
                    val showErrorAmazonDialogRecently2weeks = currentTimeMillis - preferences.amazonErrorDialogSeenTime < 1L * 60 * 60 * 24 * 15 * 1000L
                    if (!showErrorAmazonDialogRecently2weeks) {
                        var account: LinkedAccount? = null
                        account = SliceDB.linkedAccountDao.getAmazonAccount(preferences.userId)
                        //if the amazon error dialog was not shown in the last 15 days and the linked account is invalid
                        if (account != null && !account.isValid) {
                            //show amazon error dialog
                            val message = SliceApplication.instance.getString(R.string.error_amazon_linking)
                            // The dialog fragment reads these keys. Request code 102 marks this
                            // alert, and the receiver handles the button press on a Handler tied
                            // to this thread.
                            val args = Bundle()
                            args.putString("key_title", SliceApplication.instance.getString(R.string.error_title))
                            args.putInt("key_request_code", 102)
                            args.putString("key_message", message)
                            args.putString("key_button_message_positive", SliceApplication.instance.getString(R.string.button_fix))
                            args.putString("key_button_message_negative", SliceApplication.instance.getString(R.string.button_cancel))
                            args.putParcelable("key_result_receiver", DialogHelper.showAmazonErrorDialogReceiver(this, Handler()))
                            showAmazonErrorDialog = true
                            // Stored before the dialog is shown, so the 15-day window starts now.
                            preferences.amazonErrorDialogSeenTime = currentTimeMillis
                            DialogFragmentManager.showDialogFragment(this,
                                    DialogFragmentManager.DialogType.ALERT, args)
                        }
                    }

                    if (!showAmazonErrorDialog) {
                        // 7 days is 604,800,000 ms.
                        val showedErrorWeekAgo = System.currentTimeMillis() - preferences.inboxErrorDialogSeenTime < 1L * 60 * 60 * 24 * 7 * 1000L
                        if (!showedErrorWeekAgo) {
                            val mailboxTable = SliceDB.mailboxDao
                            val mailboxes = mailboxTable.getMailboxes(true)
                            // Only the first mailbox with an auth error gets a dialog, and the
                            // break stops the loop; any others wait for the next window.
                            for (mailbox in mailboxes) {
                                if (!mailbox.isAuthError) {
                                    continue
                                }
                                // Puts the mailbox's email into the error_oauth format string.
                                val message = String.format(SliceApplication.instance.getString(R.string.error_oauth), mailbox.email)
                                val args = Bundle()
                                args.putString("key_title", SliceApplication.instance.getString(R.string.error_title))
                                // Request code 101 marks the inbox alert, and the mailbox travels
                                // with it so the receiver can act on it.
                                args.putInt("key_request_code", 101)
                                args.putString("key_message", message)
                                args.putString("key_button_message_positive", SliceApplication.instance.getString(R.string.button_fix))
                                args.putString("key_button_message_negative", SliceApplication.instance.getString(R.string.button_cancel))
                                args.putSerializable("key_mailbox", mailbox)
                                args.putParcelable("key_result_receiver", DialogHelper.showInboxErrorDialogReceiver(mailbox, this, Handler()))
                                DialogFragmentManager.showDialogFragment(this, DialogFragmentManager.DialogType.ALERT, args)
                                preferences.inboxErrorDialogSeenTime = System.currentTimeMillis()
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        if (mapView != null) {
            mapView!!.onStart()
        }
    }

    public override fun onStop() {
        super.onStop()
        if (mapView != null) {
            mapView!!.onStop()
        }
    }

    override fun getRefreshResourceIds(): IntArray {
        return RefreshController.ORDER_RESOURCE_IDS
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.activity_shipments)
    }

    /**
     * Adds a listener that fades the tab background as the bar collapses and expands, and stops
     * the bar from being dragged directly.
     */
    override fun setupAppBar() {
        super.setupAppBar()
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // -1 means not read yet; the first callback caches the total scroll range.
            var appBarTotalScrollRange = -1
            var selectedPosition: Boolean = false
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                if (appBarTotalScrollRange == -1) {
                    appBarTotalScrollRange = appBarLayout.totalScrollRange
                }
                // The offset i is 0 when expanded and reaches minus the range when fully
                // collapsed. With a range of 300 and i = -300 the sum is 0, so the fade logged as
                // showing the background runs once. It reverses only when the sum passes half the
                // range, for example i = -100 gives 200 > 150, so small scrolls between these
                // points change nothing.
                if (!selectedPosition && appBarTotalScrollRange + i == 0) {
                    Timber.tag("ShipmentsActivity").v("animation to show bg")
                    startBackgroundAnimation(DrawerActivity.FadeAnimation(tabLayoutBackground, 1.0f, 0.0f))
                    selectedPosition = true
                } else if (selectedPosition && appBarTotalScrollRange + i > appBarTotalScrollRange * 0.5) {
                    Timber.tag("ShipmentsActivity").v("animation to hide bg")
                    startBackgroundAnimation(DrawerActivity.FadeAnimation(tabLayoutBackground, 0.0f, 1.0f))
                    selectedPosition = false
                }
            }

            fun startBackgroundAnimation(animation: DrawerActivity.FadeAnimation) {
                // Clearing first cancels a fade that is still running, so the new one starts from
                // its own start value. Each fade lasts 300 ms and slows down toward the end.
                tabLayoutBackground.clearAnimation()
                animation.duration = 300
                animation.interpolator = DecelerateInterpolator()
                tabLayoutBackground.startAnimation(animation)
            }
        })
        val layoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        // The layout may not set a behavior, so one is created here so that the drag callback can
        // be attached.
        var behavior = layoutParams.behavior as AppBarLayout.Behavior?
        if (behavior == null) {
            behavior = AppBarLayout.Behavior()
            layoutParams.behavior = behavior
        }
        // With canDrag false, the bar moves only with the scrolling content, not by touching the
        // bar itself.
        behavior!!.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })
    }

    /**
     * Walks the tab strip, the TabLayout's first child, and each tab view's children, and sets the
     * typeface on every TextView. Any exception is swallowed, so if the view tree has a different
     * shape the labels simply keep their current typeface.
     */
    fun updateTabTypefaces(selectedPosition: Int) {
        try {
            val vg = tabLayout!!.getChildAt(0) as ViewGroup
            val tabsCount = vg.childCount
            for (j in 0 until tabsCount) {
                val vgTab = vg.getChildAt(j) as ViewGroup
                val tabChildsCount = vgTab.childCount
                for (i in 0 until tabChildsCount) {
                    val tabViewChild = vgTab.getChildAt(i)
                    if (tabViewChild is TextView) {
                        (tabViewChild as TextView).typeface = if (j == selectedPosition) activeTypeface else inactiveTypeface
                    }
                }
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Matches the empty-list handler above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseShipmentsFragment.ShownNonEmptyShipmentsListEvent) {
        popBackStackIfNeeded()
    }

    override fun isDrawerEnabled(): Boolean {
        return true
    }

    /**
     * The home screen acts on the extras it is opened with, such as the bootstrap's link-inbox.
     */
    override fun shouldHandleStartupExtras(): Boolean {
        return true
    }

    override fun getNavigationId(): Int {
        return 0
    }

    class SelectedPageEvent

    companion object {

        /**
         * Index 0 is the tab tracked as Active Shipments.
         */
        const val DEFAULT_TAB = 0
    }
}
