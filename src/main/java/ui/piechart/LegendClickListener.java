/*
 * Selects the pie slice that matches a tapped legend entry. Legend views are added in slice order,
 * so a view's position in legendViews is its slice index. The chart is then redrawn.
 */
package ui.piechart;

import android.view.View;

import com.welsavik.ui.slicendice.SliceNDiceFragment;

public class LegendClickListener implements View.OnClickListener {
    public final SliceNDiceFragment fragment;

    public LegendClickListener(SliceNDiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int index = fragment.legendViews.indexOf(v);
        SliceNDiceFragment.highlightLegend(fragment, index);
        fragment.pieChart.setSelectedIndex(index);
        fragment.pieChart.invalidate();
    }
}
