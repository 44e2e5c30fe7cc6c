/*
 * Selection listener given to the pie chart on each load, holding the task that created it.
 */
package ui.piechart;

import com.welsavik.ui.widget.PieChart;

public class SliceSelectionListener implements PieChart.SelectionListener {
    public final LoadSlicesTask task;

    public SliceSelectionListener(LoadSlicesTask task) {
        this.task = task;
    }
}
