/*
 * Orders slices by total, largest first. Equal totals return 0, so the stable Collections.sort
 * keeps their earlier relative order.
 */
package ui.piechart;

import com.welsavik.common.model.PieSlice;

import java.util.Comparator;

public class TotalComparator implements Comparator<PieSlice> {
    public TotalComparator(LoadSlicesTask task) {}

    @Override public int compare(PieSlice lhs, PieSlice rhs) {
        if (lhs.getTotal() < rhs.getTotal()) {
            return 1;
        } else if (lhs.getTotal() > rhs.getTotal()) {
            return -1;
        } else {
            return 0;
        }
    }
}
