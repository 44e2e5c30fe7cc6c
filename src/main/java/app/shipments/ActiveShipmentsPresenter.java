/*
 * Keeps the active-shipments screen in step with the local database. onLoad builds one Rx chain
 * that reads active shipments for a merchant selection from the last 30 days, joins orders, items,
 * order mapping and merchant data, filters and sorts the result, and hands one mapped list to
 * ActiveShipmentsLoadCallback. The constructor subscribes the presenter to the EventBus, and most
 * job events delivered on the main thread trigger a full reload, while shipment deletions remove a
 * row directly. A delete coming from the UI removes the row at once and shows a snackbar: a
 * timeout commits the delete through ShipmentController, and undo writes the shipment back and
 * reinserts it at its old position.
 */
package app.shipments;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.rx.RxUtils;
import com.welsavik.common.ui.BasePresenter;
import com.welsavik.common.utils.Optional;
import com.welsavik.common.utils.SortHelper;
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
import com.welsavik.network.job.shipment.FetchShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentJob;
import com.welsavik.network.job.shipment.UpdateShipmentStatusJob;
import com.welsavik.ui.event.ChangeType;
import com.welsavik.ui.event.UpdatedPreferencesUIEvent;
import com.welsavik.ui.event.UpdatedShipmentUIEvent;
import com.welsavik.ui.shipment.ActiveShipmentsFragment;
import com.welsavik.utils.Preferences;

import app.dao.AbsOrderSelectionDao;

import io.reactivex.Observable;

import java.text.ParseException;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDate;

import timber.log.Timber;

public class ActiveShipmentsPresenter extends BasePresenter<ActiveShipmentsFragment> {
    /**
     * These are set once by the injected constructor; the snackbar callback and the undo listener
     * below reach shipmentController and database through them.
     */
    public EventBus eventBus;
    public SliceDB database;
    public RefreshController refreshController;
    public ShipmentController shipmentController;
    public Preferences preferences;

    @Inject
    public ActiveShipmentsPresenter(SliceDB sliceDB, RefreshController refreshController, ShipmentController shipmentController,
                                    Preferences preferences, EventBus eventBus) {
        this.eventBus = eventBus;
        database = sliceDB;
        this.refreshController = refreshController;
        this.shipmentController = shipmentController;
        this.preferences = preferences;
        // Registration comes after every field is assigned, because any event delivered from here
        // on calls onLoad, which reads database, preferences and refreshController.
        eventBus.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchShipmentJob.FetchedShipmentsEvent event) {
        Timber.tag("AShipmentsPresenter").v("on FetchedShipmentsEvent " + event.isSuccess());
        // Only successful fetches flagged as recent are handled; failed or older fetches leave the
        // list unchanged.
        if (event.isSuccess() && event.isRecent()) {
            Timber.tag("AShipmentsPresenter").v("shipment list size " + event.getShipments().size());
            Optional<ActiveShipmentsFragment> optional = getView();
            if (optional.isPresent()) {
                // Three outcomes: a non-empty fetch reloads everything from the database; an empty
                // fetch on an empty adapter still calls safeShowContent so the screen leaves its
                // loading state; an empty fetch over existing rows keeps them as they are.
                if (event.getShipments().size() > 0) {
                    onLoad(new Bundle());
                } else if (optional.get().getSize() == 0) {
                    safeShowContent();
                } else {
                    Timber.tag("AShipmentsPresenter").v("no recent shipment");
                }
            }
        }
    }

    @Override
    public void onLoad(Bundle bundle) {
        Timber.tag("AShipmentsPresenter").v("onLoad");
        boolean forceRefresh = false;
        // A null bundle is treated as an empty one. Of its keys, this method reads only
        // key_force_refresh.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (bundle.getBoolean("key_force_refresh", false)) {
            forceRefresh = true;
        }
        BaseShipmentsData shipmentsData = new ShipmentsData(database);
        // The cutoff is 30 days before today, passed to createQueryForMerchant as the ISO date
        // string that Joda's LocalDate.toString produces.
        LocalDate minusDays = LocalDate.now().minusDays(30);
        AbsOrderSelectionDao.OrderFilter selection = SliceDB.applicationDao.createQueryForMerchant(minusDays.toString());
        Observable observable;
        try {
            // The same selection feeds both the active-shipments query and ShipmentQueryFunction,
            // so every stage works on the same merchant window.
            Observable shipments = SliceDB.shipmentDao.getActiveShipments(selection);
            // The stages run in a fixed order: orders, then items, then order and merchant mapping,
            // each built on the previous observable.
            Observable withOrders = shipments.flatMap(new ShipmentQueryFunction(shipmentsData, shipmentsData.database, selection), ShipmentItemsJoiner.INSTANCE);
            Observable withItems = withOrders.flatMap(new ShipmentItemsMapper(shipmentsData.database), ShipmentHistoryJoiner.INSTANCE);
            // toSortedList waits for the upstream to complete and then emits the whole sorted list
            // once; toObservable turns that Single back into an Observable so both branches of the
            // try give the same type.
            observable = withItems.flatMap(new ShipmentOrderMapper(shipmentsData.database), ShipmentOrderJoiner.INSTANCE)
                    .flatMap(new ShipmentMerchantFunction(shipmentsData.database), ShipmentMerchantJoiner.INSTANCE)
                    .filter(ShipmentPredicate.INSTANCE).toSortedList(SortHelper.comparatorActiveShipments).map(ActiveShipmentsMapper.INSTANCE).toObservable();
        } catch (ParseException e) {
            // A ParseException while building the query falls back to Observable.empty() instead of
            // propagating.
            observable = Observable.empty();
        }
        // Every call starts a new subscription and registers it with addDisposable; results reach
        // the view only through ActiveShipmentsLoadCallback.
        addDisposable(observable.compose(RxUtils.applySchedulers()).subscribe(new ActiveShipmentsLoadCallback(this)));
        // The forced refresh is requested after the local load is subscribed, so database rows can
        // be shown while the server refresh runs.
        if (forceRefresh) {
            // Move the last sync times back three days before refreshing
            long time = preferences.getLastShipmentsServerTime();
            // 259200000 ms is 72 hours. A time of 0 or less is left untouched instead of going
            // negative; for example, 1000000000000 becomes 999740800000.
            if (time > 0) {
                preferences.setLastShipmentsServerTime(time - 259200000L);
            }
            time = preferences.getLastRecentShipmentsServerTime();
            if (time > 0) {
                preferences.setLastRecentShipmentsServerTime(time - 259200000L);
            }
            // The server refresh is high priority, limited to the order resource IDs, and is
            // requested only after both timestamps are rewound.
            refreshController.refresh(new RefreshConfig.Builder().setHighPriority(true).setResourceIds(RefreshController.getORDER_RESOURCE_IDS()).setCheckLastRefreshTime(true).build());
        }
    }

    @Override
    public void onRefresh(Bundle bundle) {
        // Refresh and load share one path, so a refresh bundle with key_force_refresh also rewinds
        // the sync times.
        onLoad(bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchOrderJob.FetchedOrdersEvent event) {
        Timber.tag("AShipmentsPresenter").v("on FetchedOrdersEvent " + event.isSuccess());
        if (event.isSuccess()) {
            Timber.tag("AShipmentsPresenter").v("order list size " + event.getOrders().size() + ", has new shipment " + event.hasNewShipment());
            Optional<ActiveShipmentsFragment> optional = getView();
            if (optional.isPresent()) {
                // The choice rests on hasNewShipment rather than on the order count: new shipments
                // force a reload, and otherwise an empty adapter still gets safeShowContent.
                if (event.hasNewShipment()) {
                    onLoad(new Bundle());
                } else if (optional.get().getSize() == 0) {
                    safeShowContent();
                } else {
                    Timber.tag("AShipmentsPresenter").v("no new data");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteMailboxJob.DeletedMailboxEvent event) {
        Timber.tag("AShipmentsPresenter").v("onDeleteMailboxJob.DeletedMailboxEvent");
        if (event.isSuccess()) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedPreferencesUIEvent updatedPreferencesUIEvent) {
        Timber.tag("AShipmentsPresenter").v("on UpdatedPreferencesUIEvent");
        onLoad(new Bundle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteItemJob.DeletedItemEvent event) {
        // Item deletes reload as soon as the job reports Status.Run, while item create, update,
        // image and returned-status events wait for isSuccess.
        if (event.getStatus() == BaseJob.Status.Run) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemJob.UpdatedItemEvent event) {
        if (event.isSuccess()) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateItemJob.CreatedItemEvent event) {
        if (event.isSuccess()) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {
        if (event.isSuccess()) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemReturnedStatusJob.UpdatedItemReturnedStatusEvent event) {
        if (event.isSuccess()) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentStatusJob.UpdatedShipmentStatusEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentJob.UpdatedShipmentEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateShipmentJob.CreatedShipmentEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteShipmentJob.DeletedShipmentEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            // Rather than reloading, the row is removed in place; the position from getPosition
            // goes straight to remove.
            Optional<ActiveShipmentsFragment> optional = getView();
            if (optional.isPresent()) {
                optional.get().remove(optional.get().getPosition(event.getShipment()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateOrderJob.CreatedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateOrderJob.UpdatedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteOrderJob.DeletedOrderEvent event) {
        if (event.getStatus() == BaseJob.Status.Run) {
            onLoad(new Bundle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatedShipmentUIEvent event) {
        Timber.tag("AShipmentsPresenter").v("on UpdatedShipmentUIEvent ");
        Optional<ActiveShipmentsFragment> optional = getView();
        final Shipment shipment = event.getShipment();
        // Only DELETE changes are handled, and only while a view exists; every other change type
        // is ignored here.
        if (event.getType() == ChangeType.DELETE && optional.isPresent()) {
            Timber.tag("AShipmentsPresenter").v("delete shipment from active shipment presenter");
            // The position is captured before removal and made final so the undo listener can
            // reinsert the shipment at the same index.
            final int position = optional.get().getPosition(shipment);
            optional.get().remove(position);
            ActiveShipmentsFragment activeShipmentsFragment = optional.get();
            Snackbar.Callback dismissCallback = new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int dismissEvent) {
                    super.onDismissed(snackbar, dismissEvent);
                    // The server-side delete runs only when the snackbar times out. Any other
                    // dismissal skips deleteShipment.
                    if (dismissEvent == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                        Timber.tag("AShipmentsPresenter").v("dismissed");
                        ActiveShipmentsPresenter.this.shipmentController.deleteShipment(shipment);
                    }
                }
            };
            // This is a Listener rather than a plain OnClickListener so that
            // ActiveShipmentsInserter, which receives the listener, can reach the presenter
            // through its presenter field.
            View.OnClickListener undoListener = new Listener() {
                @Override
                public void onClick(View view) {
                    Timber.tag("AShipmentsPresenter").v("undo");
                    // The deleted flag is cleared and the shipment written back through the DAO
                    // before any re-query, so the fetch below reads it as not deleted.
                    shipment.setDeleted(false);
                    SliceDB.shipmentDao.addShipment(shipment);
                    Timber.tag("AShipmentsPresenter").v("position " + position);
                    // With a position below 0 the shipment is restored in the database but not
                    // reinserted into the list.
                    if (position > -1) {
                        new Bundle();
                        SliceDB db = ActiveShipmentsPresenter.this.database;
                        ShipmentsData shipmentsData = new ShipmentsData(db);
                        // No scheduler is applied to this Maybe, so ShipmentFetcher runs on the
                        // thread that handles the click when subscribe is called.
                        io.reactivex.Maybe shipmentSource = io.reactivex.Maybe.fromCallable(new ShipmentFetcher(shipmentsData, shipment.getKey()));
                        shipmentSource.subscribe(new ActiveShipmentsInserter(this, position));
                    }
                }
            };
            // The snackbar is anchored to the fragment's root view and gets both the dismiss
            // callback and the undo listener.
            activeShipmentsFragment.showDeletedSnackbar(activeShipmentsFragment.binding.getRoot(), dismissCallback, undoListener);
        }
    }

    /**
     * Click listener that gives the presenter to what it starts.
     */
    public abstract class Listener implements View.OnClickListener {
        /**
         * This holds the enclosing presenter instance that created the listener.
         */
        public final ActiveShipmentsPresenter presenter = ActiveShipmentsPresenter.this;
    }
}
