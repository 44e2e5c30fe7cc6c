/*
 * Wraps a list emitted by an Rx stream into a ShipmentsResult tagged with the from and to dates
 * fixed at construction. Anything other than a List fails the cast with ClassCastException.
 */
package app.shipments;

import io.reactivex.functions.Function;

import java.util.List;

import org.joda.time.LocalDate;

public final class ShipmentsResultMapper implements Function {
    public final LocalDate fromDate;
    public final LocalDate toDate;

    @Override
    public final Object apply(Object obj) {
        return new BaseShipmentsData.ShipmentsResult((List) obj, this.fromDate, this.toDate);
    }

    public ShipmentsResultMapper(LocalDate localDate, LocalDate localDate2) {
        this.fromDate = localDate;
        this.toDate = localDate2;
    }
}
