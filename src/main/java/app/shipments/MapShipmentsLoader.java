/*
 * Builds the shipment list and total count for the map screen by querying two shipment sets and
 * blocking until both are ready. Active shipments are selected with a filter built from the date
 * 30 days back. Each one is joined in turn with its order, its merchant and its history list, then
 * kept only if ShipmentPredicate accepts it. Past shipments are selected with a filter built from
 * that date and a fixed date range, joined only with their order, and filtered the same way. Only
 * their number is kept, added to the active count in the returned ActiveShipmentsLoader.Result.
 */
package app.shipments;

import com.welsavik.database.SliceDB;

import app.dao.AbsOrderSelectionDao;

import io.reactivex.Observable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.LocalDate;

public final class MapShipmentsLoader implements Callable {
    /**
     * Supplies the database handle that call() passes to each mapper it creates.
     */
    public final ActiveShipmentsLoader shipmentQuery;

    @Override
    public final Object call() {
        ActiveShipmentsLoader loader = this.shipmentQuery;
        LocalDate minShipmentDate = new LocalDate(2006, 1, 1);
        LocalDate maxShipmentDate = LocalDate.now();
        // activeSince is 30 days before today and feeds both filters, so the active and past
        // queries share the same cut-off; all three dates reach the DAO as LocalDate.toString()
        // text in yyyy-MM-dd form.
        LocalDate activeSince = LocalDate.now().minusDays(30);
        AbsOrderSelectionDao.OrderFilter activeFilter = SliceDB.applicationDao.createQueryForMerchant(activeSince.toString());
        AbsOrderSelectionDao.OrderFilter pastFilter = SliceDB.applicationDao.createQueryWithParams(activeSince.toString(), minShipmentDate.toString(), maxShipmentDate.toString());
        timber.log.Timber.tag("MapShipmentsLoader").v("loadShipments:  minShipmentDate " + minShipmentDate + ", maxShipmentDate " + maxShipmentDate);
        ActiveShipmentsLoader.Result result;
        try {
            Observable activeShipments = SliceDB.shipmentDao.getActiveShipments(activeFilter);
            ShipmentOrderMapper orderMapper = new ShipmentOrderMapper(loader.database);
            ShipmentOrderJoiner orderJoiner = ShipmentOrderJoiner.INSTANCE;
            // ShipmentOrderMapper emits nothing for a shipment without an order, so flatMap drops
            // that shipment here, before the merchant and history stages run.
            Observable withOrders = activeShipments.flatMap(orderMapper, orderJoiner);
            Observable withMerchants = withOrders.flatMap(new ShipmentMerchantFunction(loader.database), ShipmentMerchantJoiner.INSTANCE);
            Observable withItems = withMerchants.flatMap(new ShipmentItemsMapper(loader.database), ShipmentHistoryJoiner.INSTANCE);
            ShipmentPredicate predicate = ShipmentPredicate.INSTANCE;
            // blockingGet holds the calling thread until the whole active chain has completed and
            // the filtered shipments are collected into one list.
            List activeList = (List) withItems.filter(predicate).toList().blockingGet();
            timber.log.Timber.tag("MapShipmentsLoader").v("activeShipments size " + activeList.size());
            Observable pastShipments = SliceDB.shipmentDao.getPastShipments(pastFilter);
            // Past shipments skip the merchant and history joins because only their size is used
            // below; a past shipment with no order is dropped and not counted.
            List pastList = (List) pastShipments.flatMap(new ShipmentOrderMapper(loader.database), orderJoiner).filter(predicate).toList().blockingGet();
            // count holds active plus past, so 3 active and 4 past give count 7;
            // ShipmentsMapPresenter later recovers the past total as 7 - 3 = 4.
            result = new ActiveShipmentsLoader.Result(activeList, activeList.size() + pastList.size());
        } catch (ParseException e) {
            // On ParseException the screen gets an empty list with count 0, so both pager pages
            // show their empty message.
            result = new ActiveShipmentsLoader.Result(new ArrayList<>(), 0);
        }
        return result;
    }

    public MapShipmentsLoader(ActiveShipmentsLoader shipmentQuery) {
        this.shipmentQuery = shipmentQuery;
    }
}
