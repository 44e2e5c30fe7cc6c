package ui.piechart;

import com.welsavik.common.model.PieSlice;

import java.util.Comparator;

/**
 * Orders slices so the task's category comes first and the rest follow, largest total first.
 */
public class CategoryFirstComparator implements Comparator<PieSlice> {
    public final LoadSlicesTask task;

    public CategoryFirstComparator(LoadSlicesTask task) {
        this.task = task;
    }

    @Override public int compare(PieSlice lhs, PieSlice rhs) {
        if (!lhs.getCategory().equals(task.category) && (rhs.getCategory().equals(task.category) || lhs.getTotal() < rhs.getTotal())) {
            return 1;
        } else {
            return -1;
        }
    }
}
