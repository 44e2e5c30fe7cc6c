/*
 * Holds the orders screen's date window and reloads the list from the local database, turning bus
 * events into reloads. maxDate and minDate are shared state: resetDateRange sets them, and onLoad
 * shifts them for paging, writes both into the Bundle that OrdersLoader reads, then runs
 * MonthlyOrdersLoader through RxUtils.applySchedulers and passes the result to
 * OrdersLoadedConsumer. A forced refresh also asks RefreshController for a server refresh. The
 * presenter registers with the EventBus in its constructor and unregisters only in onDestroy, so
 * onDestroy must be called to drop it from the bus. In between, most job and UI events trigger
 * reload, and order deletion from the UI goes through an undo snackbar.
 */
package app.orders;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.welsavik.R;
import com.welsavik.common.model.Order;
import com.welsavik.common.rx.RxUtils;
import com.welsavik.common.ui.BasePresenter;
import com.welsavik.common.utils.Optional;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.OrderController;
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
import com.welsavik.network.job.order.UpdateOrderPinnedStatusJob;
import com.welsavik.network.job.shipment.DeleteShipmentJob;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedOrderUIEvent;
import com.welsavik.ui.event.UpdatedPreferencesUIEvent;
import com.welsavik.ui.order.OrdersFragment;
import com.welsavik.utils.Preferences;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDate;

public class OrdersPresenter extends BasePresenter<OrdersFragment> {

    public Preferences preferences;
    public EventBus eventBus;
    public SliceDB db;

    /**
     * This is the span of order dates that the next query covers. onLoad writes it into the Bundle
     * before every load.
     */
    public LocalDate maxDate;
    public LocalDate minDate;

    public RefreshController refreshController;
    public OrderController orderController;

    @Inject
    public OrdersPresenter(SliceDB db, RefreshController refreshController,
                           OrderController orderController,
                           Preferences preferences, EventBus eventBus) {
        this.db = db;
        this.eventBus = eventBus;
        this.eventBus.register(this);
        this.refreshController = refreshController;
        this.orderController = orderController;
        this.preferences = preferences;
        resetDateRange();
    }

    public final void resetDateRange() {
        maxDate = new LocalDate();
        // The window runs from the first day of the month two months back up to today. For
        // example, on day 15 of month M, minDate becomes day 1 of month M-2.
        minDate = maxDate.withDayOfMonth(1).minusMonths(2);
    }

    /**
     * This re-reads local data for the default window. With an empty Bundle, onLoad neither pages
     * nor asks the server for a refresh.
     */
    public void reload() {
        resetDateRange();
        this.onLoad(new Bundle());
    }

    @Override
    public void onDestroy() {
        timber.log.Timber.tag("OrdersPresenter").v("onDestroy");
        this.eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchOrderJob.FetchedOrdersEvent event) {
        timber.log.Timber.tag("OrdersPresenter").v("on FetchOrderJob.FetchedOrdersEvent " + event.isSuccess());
        if (event.isSuccess()) {
            timber.log.Timber.tag("OrdersPresenter").v("order list size " + event.getOrders().size());
            Optional<OrdersFragment> viewOptional = getView();
            if (viewOptional.isPresent()) {
                // maxDate goes back to today but minDate is kept, so the reload spans every page
                // already loaded plus any new orders.
                if (event.getOrders().size() > 0) {
                    // reset max date and load new records
                    maxDate = new LocalDate();
                    this.onLoad(new Bundle());
                } else { // size = 0
                    if (viewOptional.get().getSize() == 0) { // no data at all, show no content found
                        safeShowContent();
                    }
                    else { // data is loaded already, but no new data neither.
                        timber.log.Timber.tag("OrdersPresenter").v("no new data");
                    }
                }
            }
        }
    }

    @Override
    public void onLoad(Bundle outState) {
        timber.log.Timber.tag("OrdersPresenter").v("onLoad");
        // A null Bundle is replaced so the flag reads and puts below always have a target.
        if (outState == null) {
            outState = new Bundle();
        }
        boolean forceRefresh = outState.getBoolean("key_force_refresh", false);
        boolean loadMore = outState.getBoolean("key_load_more", false);

        // Force refresh takes priority when both flags are set. Load more moves the window back:
        // the new maxDate is the day before the old minDate, so pages don't overlap. Joda's
        // minusMonths clamps to shorter months, so day 31 of month M becomes the last day of month
        // M-2 when that month is shorter.
        if (forceRefresh) {
            timber.log.Timber.tag("OrdersPresenter").v("forceRefresh, reset min/max order date");
            resetDateRange();
        }
        else if (loadMore) {
            // order load more =
            // max date = old min date
            maxDate = minDate.minusDays(1);
            // min date = 2 months before
            minDate = maxDate.minusMonths(2);
        }

        // Both dates must be in the Bundle before OrdersLoader is constructed, because its
        // constructor reads them from these keys.
        outState.putSerializable("key_max_order_date", maxDate);
        outState.putSerializable("key_min_order_date", minDate);

        MonthlyOrdersLoader ordersLoader = new MonthlyOrdersLoader(new OrdersLoader(outState, db));

        // The callable runs with RxUtils.applySchedulers, and its result goes to
        // OrdersLoadedConsumer. The subscription is registered with addDisposable from
        // BasePresenter.
        addDisposable(io.reactivex.Observable.fromCallable(ordersLoader).compose(RxUtils.<OrdersLoader.OrdersResult>applySchedulers())
                .subscribe(new OrdersLoadedConsumer(this)));

        if (forceRefresh) {
            long nextUpdateServerTime = preferences.getLastOrdersServerTime();
            // 259200000 ms is 3 x 86,400,000. A stored time of zero or less is left unchanged.
            if (nextUpdateServerTime > 0) {
                // move the last server time back by three days
                preferences.setLastOrdersServerTime(nextUpdateServerTime - 259200000L);
            }
            refreshController.refresh(new RefreshConfig.Builder().setHighPriority(true).setResourceIds(RefreshController.getORDER_RESOURCE_IDS()).setCheckLastRefreshTime(true).build());
        }
    }

    @Override
    public void onRefresh(Bundle outState) {
        // The flag makes onLoad reset the window and also request a server refresh.
        outState.putBoolean("key_force_refresh", true);
        this.onLoad(outState);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////// EVENTS LISTENER ///////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteMailboxJob.DeletedMailboxEvent event) {
        timber.log.Timber.tag("OrdersPresenter").v("onDeleteMailboxJob.DeletedMailboxEvent");
        if (event.isSuccess()) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedPreferencesUIEvent event) {
        timber.log.Timber.tag("OrdersPresenter").v("on UpdatedPreferencesUIEvent");
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteItemJob.DeletedItemEvent event) {
        timber.log.Timber.tag("OrdersPresenter").v("DeletedItemEvent " );
        // This handler, like those for deleted shipments and created or updated orders, reacts to
        // status Run rather than to isSuccess.
        if (event.getStatus() == BaseJob.Status.Run) {
            timber.log.Timber.tag("OrdersPresenter").v("resetMinMaxDatesAndReload ");
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemJob.UpdatedItemEvent event) {
        if (event.isSuccess()) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateItemJob.CreatedItemEvent event) {
        if (event.isSuccess()) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {
        if (event.isSuccess()) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event) {
        if (event.isSuccess()) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteShipmentJob.DeletedShipmentEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateOrderJob.CreatedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderJob.UpdatedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderPinnedStatusJob.UpdateOrderPinnedStatusEvent event) {
        if (event.isSuccess()) {
            // As with fetched orders, only maxDate is reset, so the reload keeps the range already
            // paged in and re-sorts it with the new pinned state.
            maxDate = new LocalDate();
            this.onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteOrderJob.DeletedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            Optional<OrdersFragment> viewOptional = getView();
            if (viewOptional.isPresent()) {
                // The row is removed at the position the fragment reports for the order, with no
                // snackbar or undo on this path.
                int position = viewOptional.get().getPosition(event.getOrder());
                viewOptional.get().remove(position);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedOrderUIEvent event) {
        timber.log.Timber.tag("OrdersPresenter").v("on UpdatedShipmentUIEvent ");
        // retrieve fragment from presenter
        Optional<OrdersFragment> viewOptional = getView();
        final Order order = event.getOrder();

        // The order leaves the list at once, but deleteOrder runs only when the snackbar is
        // dismissed. Undo leaves the order undeleted on the server
        // side.
        if (event.getType() == ChangeType.DELETE && viewOptional.isPresent()) {
            timber.log.Timber.tag("OrdersPresenter").v("delete order from order presenter");
            // order and position are final so the snackbar callback and undo listener can use them
            // after this method returns.
            final int position = viewOptional.get().getPosition(order);
            viewOptional.get().remove(position);

            Snackbar.Callback callback = new Snackbar.Callback() {

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // A timeout, a swipe, or replacement by another snackbar all delete the order;
                    // only a click on the undo action skips the delete.
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        timber.log.Timber.tag("OrdersPresenter").v("dismissed");
                        orderController.deleteOrder(order);
                    }
                }
            };
            View.OnClickListener undoListener = new ViewOwner() {
                @Override
                public void onClick(View view) {
                    timber.log.Timber.tag("OrdersPresenter").v("undo");
                    // The local record is restored and saved before the row is reinserted.
                    order.setDeleted(false);
                    db.orderDao.saveOrder(order);
                    timber.log.Timber.tag("OrdersPresenter").v("position " + position);
                    // A position below 0 skips reinsertion, but the record above is still saved.
                    if (position > -1) {
                        // The OrdersLoader here gets an empty Bundle, so its date fields are null.
                        // No schedulers are applied, so the callable runs on the click's thread.
                        // Inside this listener, this is the listener itself, and
                        // OrderInsertConsumer reaches the presenter through ViewOwner.presenter.
                        io.reactivex.Maybe.fromCallable(new OrderLoader(new OrdersLoader(new Bundle(), db), order.getKey()))
                                .subscribe(new OrderInsertConsumer(this, position));
                    }
                }
            };
            // The snackbar is anchored to the fragment's root view, and LENGTH_LONG sets how long
            // the undo action stays available.
            Snackbar.make(viewOptional.get().binding.getRoot(), viewOptional.get().getString(R.string.your_order_been_deleted), Snackbar.LENGTH_LONG)
                    .setCallback(callback)
                    .setAction(viewOptional.get().getString(R.string.undo), undoListener)
                    .show();
        }
    }

    /**
     * Click listener that gives the presenter to what it starts.
     */
    public abstract class ViewOwner implements View.OnClickListener {
        /**
         * This captures the enclosing presenter, so code handed only the listener can still reach
         * it.
         */
        public final OrdersPresenter presenter = OrdersPresenter.this;
    }

}
