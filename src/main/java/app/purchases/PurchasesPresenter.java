/*
 * Keeps a sliding window of order dates for the purchases screen, loads the orders in that window
 * from the local database on background schedulers, and hands the result to PurchasesLoadConsumer.
 * onLoad reads flags from its bundle: caller dates reset the window, force refresh resets it and
 * asks RefreshController for fresh order data, and load-more moves it back to an older range. The
 * presenter registers with the event bus when built and unregisters in onDestroy. Job events in
 * between either reload the current window or reset it to the first page.
 */
package app.purchases;

import timber.log.Timber;
import android.os.Bundle;

import com.welsavik.common.rx.RxUtils;
import com.welsavik.common.ui.BasePresenter;
import com.welsavik.common.utils.Optional;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.controller.RefreshConfig;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.item.CreateItemJob;
import com.welsavik.network.job.item.DeleteItemJob;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.network.job.item.UpdateItemJob;
import com.welsavik.network.job.item.UpdateItemReturnedStatusJob;
import com.welsavik.network.job.mailbox.DeleteMailboxJob;
import com.welsavik.network.job.order.CreateOrderJob;
import com.welsavik.network.job.order.DeleteOrderJob;
import com.welsavik.network.job.order.FetchOrderJob;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.network.job.shipment.DeleteShipmentJob;
import com.welsavik.ui.event.UpdatedPreferencesUIEvent;
import com.welsavik.ui.purchase.PurchasesFragment;
import com.welsavik.utils.Preferences;

import io.reactivex.Observable;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDate;

import app.gdpr.DateConstants;

public class PurchasesPresenter extends BasePresenter<PurchasesFragment> {

    private static final String TAG = "PurchasesPresenter";

    public SliceDB db;
    public RefreshController refreshController;
    public EventBus eventBus;
    public Preferences preferences;
    /**
     * Caller's filter bounds from the last onLoad that carried "key_start_date"; either may be
     * null, meaning no bound on that side.
     */
    public LocalDate startDate;
    public LocalDate endDate;
    /**
     * Current page window; minOrderDate only grows backwards through load-more or an earlier
     * startDate.
     */
    public LocalDate maxOrderDate;
    public LocalDate minOrderDate;
    public String category;

    @Inject
    public PurchasesPresenter(SliceDB db,
                              RefreshController refreshController,
                              ItemController itemController,
                              Preferences preferences,
                              EventBus eventBus) {
        this.db = db;
        this.eventBus = eventBus;
        // Registering here means events can arrive before a view is attached, so every handler
        // checks getView or only reloads; onDestroy must unregister, or the bus keeps this
        // presenter alive.
        eventBus.register(this);
        this.refreshController = refreshController;
        this.preferences = preferences;
        // initOrderDates is final, so a subclass cannot change what runs from this constructor.
        initOrderDates();
    }

    public final void initOrderDates() {
        if (endDate != null) {
            maxOrderDate = endDate;
        } else {
            maxOrderDate = new LocalDate();
        }
        // minOrderDate depends on maxOrderDate, so max has to be set first.
        updateMinOrderDate();
    }

    /**
     * Only max is reset here; min is left where load-more put it, so a reload still covers every
     * page already shown.
     */
    public void reloadOrders() {
        if (endDate != null) {
            maxOrderDate = endDate;
        } else {
            maxOrderDate = new LocalDate();
        }
        onLoad(new Bundle());
    }
    /**
     * Drops any load-more progress and goes back to the first window.
     */
    public void resetAndLoad() {
        initOrderDates();
        onLoad(new Bundle());
    }

    public final void updateMinOrderDate() {
        // If max falls on the 17th of month M, min becomes the 1st of month M-2: two full earlier
        // months plus the current partial one.
        minOrderDate = maxOrderDate.withDayOfMonth(1).minusMonths(2);

        if (startDate != null) {
            // An earlier caller start date widens the window so the whole requested range loads as
            // one page.
            if (startDate.isBefore(minOrderDate)) {
                minOrderDate = startDate;
            }
        }
    }

    @Override
    public void onDestroy() {
        Timber.tag(TAG).v("onDestroy");
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchOrderJob.FetchedOrdersEvent event) {
        Timber.tag(TAG).v("on FetchOrderJob.FetchedOrdersEvent " + event.isSuccess());
        Optional<PurchasesFragment> maybeFragment = getView();
        if (maybeFragment.isPresent()) {
            // Any fetched orders reload the window; with none, only an empty list is switched to
            // its content view, and a filled list is left alone.
            if (event.getOrders().size() > 0) {
                reloadOrders();
            } else if (maybeFragment.get().getSize() == 0) {
                safeShowContent();
            } else {
                Timber.tag(TAG).v("no new data");
            }
        }
    }

    @Override
    public void onLoad(Bundle args) {
        Timber.tag(TAG).v("onLoad");
        // A null bundle is replaced so the reads below, and the data source, always get a bundle.
        if (args == null) {
            args = new Bundle();
        }

        // The start date decides whether the filter is replaced; the end date and category are
        // read with it and may be null.
        if (args.getSerializable("key_start_date") != null) {
            startDate = (LocalDate) args.getSerializable("key_start_date");
            endDate = (LocalDate) args.getSerializable("key_end_date");
            category = args.getString("key_category");
            Timber.tag(TAG).v("start/end dates are given, reset min/max order date");
            initOrderDates();
        }

        // Force refresh takes precedence: when both flags are set, load-more is ignored.
        boolean forceRefresh = args.getBoolean("key_force_refresh", false);
        if (forceRefresh) {
            // reset to initial state
            Timber.tag(TAG).v("forceRefresh, reset min/max order dates");
            initOrderDates();
        } else if (args.getBoolean("key_load_more", false)) {
            // move to previous time range
            maxOrderDate = minOrderDate.minusDays(1);
            // The new min is based on the day before the old min. If the old min was the 1st of M,
            // max becomes the last day of M-1 and min becomes the 1st of M-3.
            updateMinOrderDate();

            Timber.tag(TAG).v("load more , mMinOrderDate " + minOrderDate + ", mMaxOrderDate " + maxOrderDate);
        }

        Timber.tag(TAG).v("onLoad startDate " + startDate);

        // The window and epoch date reach PurchasesDataSource only through these bundle keys; with
        // no start date, DateConstants.START_DATE is used as the epoch.
        args.putSerializable("key_max_order_date", maxOrderDate);
        args.putSerializable("key_min_order_date", minOrderDate);
        args.putSerializable("key_order_date_epoch_date", (startDate == null ? DateConstants.START_DATE : startDate));

        // The stored category fills in only when the bundle has none, so plain reloads keep the
        // active filter.
        if (args.getString("key_category") == null && category != null) {
            args.putString("key_category", category);
        }
        PurchasesDataSource dataSource = new PurchasesDataSource(args, db);
        PurchasesLoadTask loader = new PurchasesLoadTask(dataSource);

        // The subscription goes through addDisposable, and PurchasesLoadConsumer receives the
        // loaded result.
        addDisposable(Observable.fromCallable(loader)
                .compose(RxUtils.applySchedulers())
                .subscribe(new PurchasesLoadConsumer(this))
        );

        if (forceRefresh) {
            // Move the last item refresh time three days back
            long latestItemRefreshTime = preferences.getLastItemsServerTime();
            // Rewinds the stored item server time by 259200000 ms, three days; a zero or negative
            // value is left as is.
            if (latestItemRefreshTime > 0) {
                preferences.setLastItemsServerTime(latestItemRefreshTime - 259200000L);
            }
            // The server refresh is requested after the local load has started, so the cached list
            // is shown without waiting for it.
            refreshController.refresh(new RefreshConfig.Builder()
                    .setHighPriority(true)
                    .setResourceIds(RefreshController.getORDER_RESOURCE_IDS())
                    .setCheckLastRefreshTime(true).build());
        }
    }

    @Override
    public void onRefresh(Bundle args) {
        // This writes into the caller's bundle, so args must not be null here, unlike in onLoad.
        args.putBoolean("key_force_refresh", true);
        onLoad(args);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteMailboxJob.DeletedMailboxEvent event) {
        Timber.tag(TAG).v("onDeleteMailboxJob.DeletedMailboxEvent");
        if (event.isSuccess()) {
            // Only a successful mailbox deletion resets the window.
            resetAndLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedPreferencesUIEvent event) {
        Timber.tag(TAG).v("on UpdatedPreferencesUIEvent");
        resetAndLoad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemJob.UpdatedItemEvent event) {
        if (event.isSuccess()) {
            reloadOrders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateItemJob.CreatedItemEvent event) {
        if (event.isSuccess()) {
            reloadOrders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {
        if (event.isSuccess()) {
            reloadOrders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event) {
        if (event.isSuccess()) {
            reloadOrders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteItemJob.DeletedItemEvent event) {
        // Deleted items are removed from the list directly, by position, instead of reloading the
        // window.
        if (event.getStatus() == BaseJob.Status.Run) {
            Optional<PurchasesFragment> maybeFragment = getView();
            if (maybeFragment.isPresent()) {
                int position = maybeFragment.get().getPosition(event.getItem());
                maybeFragment.get().remove(position);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteShipmentJob.DeletedShipmentEvent event) {
        // Shipment and order jobs are checked by status Run rather than isSuccess.
        if (event.getStatus() == BaseJob.Status.Run) {
            reloadOrders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateOrderJob.CreatedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            // A new order resets to the first window instead of reloading the current one.
            resetAndLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderJob.UpdatedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            reloadOrders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteOrderJob.DeletedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            reloadOrders();
        }
    }

}
