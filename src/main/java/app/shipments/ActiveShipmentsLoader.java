/*
 * Active shipments loader that builds its base data on the database. It also holds a Result type
 * that pairs a shipment list with a count.
 */
package app.shipments;

import com.welsavik.common.model.Shipment;
import com.welsavik.database.SliceDB;

import java.util.List;

import app.gdpr.DateConstants;

public class ActiveShipmentsLoader extends BaseShipmentsData implements DateConstants<ActiveShipmentsLoader.Result> {

    public ActiveShipmentsLoader(SliceDB db) {
        super(db);
    }

    public static class Result {
        public final List<Shipment> shipments;
        /**
         * The count is stored as given; it is not derived from the list here.
         */
        public final int count;

        public Result(List<Shipment> shipments, int count) {
            this.shipments = shipments;
            this.count = count;
        }
    }
}
