/*
 * Loads one page of past shipments from the database for a date range. Each shipment is joined
 * with its items, order and merchant, filtered, then sorted newest first. The result is wrapped
 * with the range bounds so the caller can track the window. The constructor only reads the min and
 * max bounds from the bundle. loadShipments takes its own dates.
 */
package app.shipments;

import android.os.Bundle;

import com.welsavik.common.model.Shipment;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.database.SliceDB;

import io.reactivex.Observable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.joda.time.LocalDate;

import app.dao.AbsOrderSelectionDao;
import app.gdpr.DateConstants;

public class PastShipmentsLoader extends BaseShipmentsData implements DateConstants<BaseShipmentsData.ShipmentsResult> {

    public LocalDate minShipmentDate;
    public LocalDate maxShipmentDate;

    public PastShipmentsLoader(Bundle args, SliceDB database) {
        super(database);
        // These stay null when the bundle lacks the keys.
        this.minShipmentDate = (LocalDate) args.getSerializable("key_min_shipment_date");
        this.maxShipmentDate = (LocalDate) args.getSerializable("key_max_shipment_date");
    }

    public final Observable<ShipmentsResult> loadShipments(LocalDate epochDate, LocalDate startDate, LocalDate endDate) {
        // The dates go into the query as LocalDate.toString strings, in yyyy-MM-dd form.
        AbsOrderSelectionDao.OrderFilter query = database.applicationDao
                .createQueryWithParams(epochDate.toString(), startDate.toString(), endDate.toString());

        timber.log.Timber.tag("PastShipmentsLoader").v("loadShipments:  minShipmentDate " + startDate + ", maxShipmentDate " + endDate);
        try {
            // Each flatMap fetches related rows, and its joiner merges them back into the
            // shipment. toSortedList waits for the upstream to complete before emitting one sorted
            // list, which map then wraps with the range.
            return database.shipmentDao.getPastShipments(query)
                    .flatMap(new ShipmentQueryFunction(this, database, query), ShipmentItemsJoiner.INSTANCE)
                    .flatMap(new ShipmentOrderMapper(database), ShipmentOrderJoiner.INSTANCE)
                    .flatMap(new ShipmentMerchantFunction(database), ShipmentMerchantJoiner.INSTANCE)
                    .filter(ShipmentPredicate.INSTANCE)
                    .toSortedList(new ShipmentDateComparator())
                    .map(new ShipmentsResultMapper(startDate, endDate)).toObservable();
        } catch (ParseException e) {
            // A ParseException while building the chain is logged and gives an empty page, so the
            // caller's blockingFirst still gets a result.
            timber.log.Timber.tag("PastShipmentsLoader").e(e, "loadShipments");
            return Observable.just(new ShipmentsResult(new ArrayList<Shipment>(), startDate, endDate));
        }
    }

    /**
     * Each shipment's sort key is its received date, else its shipping date, else its formatted
     * create time, else a fixed fallback string.
     */
    public class ShipmentDateComparator implements Comparator<Shipment> {
        @Override
        public int compare(Shipment firstShipment, Shipment secondShipment) {
            String firstShipmentDate;
            if (firstShipment.getReceivedDate() != null) {
                firstShipmentDate = firstShipment.getReceivedDate();
            } else if (firstShipment.getShippingDate() != null) {
                firstShipmentDate = firstShipment.getShippingDate();
            } else {
                Date createDate = DateUtils.createDate(firstShipment.getCreateTime());
                firstShipmentDate = createDate != null ? DateUtils.format(createDate) : "2006-01-01";
            }

            String secondShipmentDate;
            if (secondShipment.getReceivedDate() != null) {
                secondShipmentDate = secondShipment.getReceivedDate();
            } else if (secondShipment.getShippingDate() != null) {
                secondShipmentDate = secondShipment.getShippingDate();
            } else {
                Date createDate = DateUtils.createDate(secondShipment.getCreateTime());
                secondShipmentDate = createDate != null ? DateUtils.format(createDate) : "2006-01-01";
            }

            // The arguments are reversed, so the later date string sorts first: if the first
            // shipment's key is greater, the result is negative. Lexical order matches date order
            // only while both keys use the same format.
            return (firstShipmentDate == null) ? 1 :
                    (secondShipmentDate == null) ? -1 :
                            secondShipmentDate.compareToIgnoreCase(firstShipmentDate);

        }
    }
}
