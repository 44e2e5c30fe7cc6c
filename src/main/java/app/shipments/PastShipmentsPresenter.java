/*
 * Loads the past-shipments list one date window at a time and keeps it current by reacting to
 * event-bus notifications. The constructor registers on the bus and sets the window, so onLoad
 * always has both dates. onLoad shifts or resets the window from bundle flags, writes the dates
 * into the bundle and runs PastShipmentsLoader through the shared schedulers, passing its result
 * to PastShipmentsLoadConsumer. A forced refresh also asks RefreshController for order data. Item,
 * mailbox and preference changes reset the window, order changes reload up to today, and deleted
 * shipments are removed from the view, with undo offered from a snackbar.
 */
package app.shipments;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.rx.RxUtils;
import com.welsavik.common.ui.BasePresenter;
import com.welsavik.common.utils.Optional;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.RefreshConfig;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.controller.ShipmentController;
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
import com.welsavik.network.job.shipment.CreateShipmentJob;
import com.welsavik.network.job.shipment.DeleteShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentStatusJob;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedPreferencesUIEvent;
import com.welsavik.ui.event.UpdatedShipmentUIEvent;
import com.welsavik.ui.shipment.PastShipmentsFragment;
import com.welsavik.utils.Preferences;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDate;

public class PastShipmentsPresenter extends BasePresenter<PastShipmentsFragment> {

    public SliceDB db;
    /**
     * These are the lower and upper ends of the window given to the loader. Paging moves both
     * back, while the reset and reload methods move the window forward again.
     */
    public LocalDate minShipmentDate;
    public LocalDate maxShipmentDate;
    public EventBus eventBus;
    public RefreshController refreshController;
    public ShipmentController shipmentController;
    public Preferences preferences;


    /**
     * Calling resetDateRange here means both dates are set before the first onLoad.
     */
    @Inject
    public PastShipmentsPresenter(SliceDB db, RefreshController refreshController,
                                  ShipmentController shipmentController,
                                  Preferences preferences, EventBus eventBus) {
        this.eventBus = eventBus;
        this.db = db;
        this.refreshController = refreshController;
        this.shipmentController = shipmentController;
        this.preferences = preferences;
        eventBus.register(this);
        resetDateRange();
    }

    /**
     * The window runs from today back to day 1 of the month two months earlier. For a today in
     * month M, the minimum is day 1 of month M−2. The method is final because the constructor
     * calls it.
     */
    public final void resetDateRange() {
        maxShipmentDate = new LocalDate();
        minShipmentDate = maxShipmentDate.withDayOfMonth(1).minusMonths(2);
    }

    /**
     * Only the upper end moves. The minimum stays where it is, so pages already loaded by paging
     * remain inside the reloaded range while newer shipments are added.
     */
    public void reloadFromToday(){
        maxShipmentDate = new LocalDate();
        onLoad(new Bundle());
    }

    /**
     * Drops any pages added by paging and reloads just the initial window.
     */
    public void resetAndReload() {
        resetDateRange();
        onLoad(new Bundle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchOrderJob.FetchedOrdersEvent event) {
        timber.log.Timber.tag("PShipmentsPresenter").v("on FetchedOrdersEvent " + event.isSuccess());
        if (event.isSuccess()) {
            timber.log.Timber.tag("PShipmentsPresenter").v("order list size " +event.getOrders().size()+ " has new shipment "+event.hasNewShipment());
            Optional<PastShipmentsFragment> view = getView();
            if(view.isPresent()) {
                // A new shipment triggers a reload up to today. Otherwise an empty list is
                // switched to its content state, and a non-empty list is left as it is.
                if(event.hasNewShipment()) {
                    reloadFromToday();
                } else if(view.get().getSize() == 0){
                    safeShowContent();
                }else
                {
                    timber.log.Timber.tag("PShipmentsPresenter").v("no new data");
                }
            }
        }
    }

    @Override
    public void onLoad(Bundle bundle) {
        timber.log.Timber.tag("PShipmentsPresenter").v("onLoad");


        // A null bundle counts as having neither flag set. A given bundle is written to below, so
        // the caller's bundle gains the date keys.
        Bundle args = (bundle == null) ? new Bundle() : bundle;
        boolean forceRefresh = args.getBoolean("key_force_refresh", false);
        boolean loadMore = args.getBoolean("key_load_more", false);


        // forceRefresh wins when both flags are set, so a forced refresh never pages.
        if(forceRefresh) {
            timber.log.Timber.tag("PShipmentsPresenter").v("forceRefresh, reset min/max order shipment date");
            resetDateRange();
        } else if(loadMore) {
            // the next page ends the day before the current minimum date
            maxShipmentDate = minShipmentDate.minusDays(1);
            // minusMonths keeps the day of month where it can, so a page ending on the 28th starts
            // on the 28th two months earlier. Each new page ends the day before the previous one
            // starts, leaving no gap or overlap.
            minShipmentDate = maxShipmentDate.minusMonths(2);
        }

        // The window reaches the loader only through these two bundle keys, written after the
        // paging step has updated it.
        args.putSerializable("key_max_shipment_date", maxShipmentDate);
        args.putSerializable("key_min_shipment_date", minShipmentDate);

        // The subscription is handed to addDisposable rather than kept in a field.
        PastShipmentsLoader loader = new PastShipmentsLoader(args, db);
        addDisposable(io.reactivex.Observable.fromCallable(new PastShipmentsLoader2(loader))
        .compose(RxUtils.applySchedulers())
        .subscribe(new PastShipmentsLoadConsumer(this)));
        // The local load starts before the server refresh, so stored data is queried while order
        // data is requested with high priority and a last-refresh-time check.
        if(forceRefresh) {

            long last = preferences.getLastShipmentsServerTime();
            // Only a positive stored time is moved back; zero or below is left unchanged.
            if(last > 0 ) {
                // move the stored server time back by three days
                preferences.setLastShipmentsServerTime(last - 259200000L);
            }

            refreshController.refresh(new RefreshConfig.Builder()
                    .setHighPriority(true)
                    .setResourceIds(RefreshController.getORDER_RESOURCE_IDS())
                    .setCheckLastRefreshTime(true)
                    .build());
        }
    }


    /**
     * Refreshing takes the same path as loading, so the bundle flags decide between a forced
     * refresh, paging and a plain reload.
     */
    @Override
    public void onRefresh(Bundle bundle) {
        onLoad(bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteMailboxJob.DeletedMailboxEvent event){
        timber.log.Timber.tag("PShipmentsPresenter").v("onDeleteMailboxJob.DeletedMailboxEvent");
        if(event.isSuccess()) {
            resetAndReload();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedPreferencesUIEvent event){
        timber.log.Timber.tag("PShipmentsPresenter").v("on UpdatedPreferencesUIEvent");
        resetAndReload();
    }


    /**
     * Item handlers reset the window. DeletedItemEvent acts on Status.Run, while the other item
     * events act on isSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteItemJob.DeletedItemEvent event){

        if(event.getStatus() == BaseJob.Status.Run) {
            resetAndReload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemJob.UpdatedItemEvent event){

        if(event.isSuccess()) {
            resetAndReload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateItemJob.CreatedItemEvent event){

        if(event.isSuccess()) {
            resetAndReload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event){

        if(event.isSuccess()) {
            resetAndReload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event){

        if(event.isSuccess()) {
            resetAndReload();
        }
    }


    /**
     * Shipment create, update and status events act only when the job status is Run, and then
     * reset the window and reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentStatusJob.UpdatedShipmentStatusEvent event){

        if(event.getStatus() == BaseJob.Status.Run) {
            resetAndReload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentJob.UpdatedShipmentEvent event){

        if(event.getStatus() == BaseJob.Status.Run) {
            resetAndReload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateShipmentJob.CreatedShipmentEvent event){

        if(event.getStatus() == BaseJob.Status.Run) {
            resetAndReload();
        }
    }

    /**
     * Only the matching row is removed; the list is not reloaded, and nothing happens when no view
     * is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteShipmentJob.DeletedShipmentEvent event){

        if(event.getStatus() == BaseJob.Status.Run) {
            Optional<PastShipmentsFragment> view = getView();
            if (view.isPresent()) {
                int position = view.get().getPosition(event.getShipment());
                view.get().remove(position);
            }
        }
    }

    /**
     * Order changes reload up to today, keeping the current minimum so paged-in history stays
     * loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateOrderJob.CreatedOrderEvent event){

        if(event.getStatus() == BaseJob.Status.Run) {
            reloadFromToday();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderJob.UpdatedOrderEvent event){

        if(event.getStatus() == BaseJob.Status.Run) {
            reloadFromToday();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteOrderJob.DeletedOrderEvent event){

        if(event.getStatus() == BaseJob.Status.Run) {
            reloadFromToday();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedShipmentUIEvent event) {
        timber.log.Timber.tag("PShipmentsPresenter").v("on UpdatedShipmentUIEvent ");
        Optional<PastShipmentsFragment> view = getView();
        Shipment shipment = event.getShipment();
        // A delete hides the row at once, but the server delete runs only if the snackbar times
        // out. Any other dismissal, including the undo click, leaves the shipment in place.
        // A shipment not in this list is left to the active list, whose snackbar this one would
        // replace.
        if(event.getType() == ChangeType.DELETE){
            // Acts only when a view is attached and the shipment is in its list, that is,
            // getPosition returns more than -1.
            if(view.isPresent() && view.get().getPosition(shipment) > -1) {
                timber.log.Timber.tag("PShipmentsPresenter").v("delete shipment from past shipment presenter");
                // The position is read before the row is removed, and the undo listener captures
                // it to put the shipment back in the same place.
                int position = view.get().getPosition(shipment);
                view.get().remove(position);
                PastShipmentsFragment fragment = view.get();
                // A new callback is made for each delete and closes over that event, so each
                // snackbar deletes only its own shipment.
                Snackbar.Callback callback = new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int dismissType) {
                        super.onDismissed(snackbar, dismissType);
                        if (dismissType == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                            timber.log.Timber.tag("PShipmentsPresenter").v("dismissed");
                            shipmentController.deleteShipment(event.getShipment());
                        }
                    }
                };
                // Built as a PresenterHolder, so the listener itself, passed as this to
                // PastShipmentAdder, gives access to this presenter.
                View.OnClickListener undoButton = new PresenterHolder() {
                    @Override
                    public void onClick(View v) {
                        timber.log.Timber.tag("PShipmentsPresenter").v("undo");
                        // The deleted flag is cleared and the shipment is stored again through the
                        // static shipment DAO before it is read back.
                        shipment.setDeleted(false);
                        SliceDB.shipmentDao.addShipment(shipment);

                        timber.log.Timber.tag("PShipmentsPresenter").v("position "+position);
                        if(position > -1) {
                            // Reads the shipment back by key through a new PastShipmentsLoader
                            // with an empty bundle, and PastShipmentAdder inserts it at the saved
                            // position. No scheduler is applied, so the callable runs on the
                            // thread that subscribes, here the click thread.
                            io.reactivex.Maybe shipmentSource = io.reactivex.Maybe.fromCallable(new ShipmentFetcher(
                                    new PastShipmentsLoader(new Bundle(), db), shipment.getKey()));
                            shipmentSource.subscribe(new PastShipmentAdder(this, position));
                        }

                    }
                };

                // The snackbar is anchored to the root of the fragment's binding, so that binding
                // must exist when a delete arrives.
                fragment.showDeletedSnackbar(fragment.binding.getRoot(), callback, undoButton);
            }
        }
    }

    /**
     * Click listener that gives the presenter to what it starts.
     */
    public abstract class PresenterHolder implements View.OnClickListener {
        /**
         * Points to the enclosing presenter, so code that receives only the listener can still
         * reach it.
         */
        public final PastShipmentsPresenter presenter = PastShipmentsPresenter.this;
    }
}
