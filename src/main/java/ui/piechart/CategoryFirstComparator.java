/*
 * Orders pie slices so that those whose category equals the task's category come first. Within
 * each group, larger totals come first, and equal totals compare as 0.
 */
package ui.piechart;

import com.welsavik.common.model.PieSlice;

import java.util.Comparator;

public class CategoryFirstComparator implements Comparator<PieSlice> {
    public final LoadSlicesTask task;

    public CategoryFirstComparator(LoadSlicesTask task) {
        this.task = task;
    }

    @Override public int compare(PieSlice lhs, PieSlice rhs) {
        boolean lhsInCategory = lhs.getCategory().equals(task.category);
        boolean rhsInCategory = rhs.getCategory().equals(task.category);
        if (lhsInCategory != rhsInCategory) {
            return lhsInCategory ? -1 : 1;
        } else if (lhs.getTotal() < rhs.getTotal()) {
            return 1;
        } else if (lhs.getTotal() > rhs.getTotal()) {
            return -1;
        } else {
            return 0;
        }
    }
}
