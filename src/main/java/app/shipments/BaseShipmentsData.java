/*
 * Holds the database handle shared by shipment data sources and defines ShipmentsResult, which
 * pairs a shipment list with the start and end dates of its range.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;

import java.util.List;

import org.joda.time.LocalDate;

public abstract class BaseShipmentsData {
    public SliceDB database;

    public static class ShipmentsResult {
        public final LocalDate endDate;
        public final List<Shipment> shipments;
        public final LocalDate startDate;

        /**
         * Argument order is list, start date, end date; ShipmentsResultMapper passes fromDate and
         * toDate in that order.
         */
        public ShipmentsResult(List<Shipment> list, LocalDate localDate, LocalDate localDate2) {
            this.shipments = list;
            this.startDate = localDate;
            this.endDate = localDate2;
        }
    }

    public BaseShipmentsData(SliceDB sliceDB) {
        this.database = sliceDB;
    }
}
