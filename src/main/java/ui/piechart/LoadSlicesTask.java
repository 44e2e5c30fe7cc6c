/*
 * Loads spending per category for the fragment's date range on a background thread and builds the
 * pie slices. On the main thread it then fills the chart and the legend and starts the reveal
 * animation. Slices past a fixed count are folded into one slice named after the task's category.
 * Results go straight into fragment fields (pieSlices, selectedIndex), which onPostExecute and the
 * click listeners read later.
 */
package ui.piechart;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dao.ItemDao;
import ui.chartanim.PieChartAnimatorListener;

import com.welsavik.R;
import com.welsavik.common.model.PieSlice;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.slicendice.SliceNDiceFragment;
import com.welsavik.ui.widget.PieChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class LoadSlicesTask extends AsyncTask<Void, Void, Integer> {
    public final SliceNDiceFragment fragment;
    public final String category;

    public LoadSlicesTask(SliceNDiceFragment fragment, String category) {
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public Integer doInBackground(Void... voids) {
        Objects.requireNonNull(fragment.database);
        ItemDao itemDao = SliceDB.itemDao;
        Objects.requireNonNull(fragment.database);
        List<ItemDao.CategorySpending> spendingByCategory = itemDao.getSpendingByCategory(SliceDB.applicationDao.createQuery(
                StringUtils.formatDateyyyyMMdd(fragment.fromDate), StringUtils
                        .formatDateyyyyMMdd(fragment.toDate), null));
        // selectedIndex serves as a running sum here. It starts at 0 and ends as the total spent
        // across all categories, which onPostExecute passes to setTotal.
        fragment.selectedIndex = 0;
        fragment.pieSlices = new ArrayList<>();
        int categoryIndex = -1;
        int otherTotal = 0;
        int otherCount = 0;
        int itemCount = 0;
        for (int i = 0; i < spendingByCategory.size(); i ++ ) {
            ItemDao.CategorySpending spending = spendingByCategory.get(i);
            int total = spending.spent;
            String cat = spending.category;
            int count = spending.itemCount;
            fragment.pieSlices.add(new PieSlice(total, count, cat));
            // If the task's category is present, its total and count seed the folded sums. A later
            // entry with the same name would overwrite an earlier one.
            if (cat.equals(category)) {
                categoryIndex = i;
                otherTotal = total;
                otherCount = count;
            }
            fragment.selectedIndex += total;
            itemCount += count;
        }
        // Puts the task's category at index 0 and orders the rest by total, largest first, so the
        // fold below drops the smallest slices.
        Collections.sort(fragment.pieSlices, new CategoryFirstComparator(this));

        // slices past the limit are folded into the given category
        Iterator<PieSlice> iterator = fragment.pieSlices.iterator();
        // Positions above i are folded, which keeps 10 slices when the category was found and 11
        // otherwise. For example, 15 categories without the task's category keep 11 and fold 4
        // into a new twelfth slice.
        int i = categoryIndex != -1 ? 9 : 10;
        int index = 0;
        while (iterator.hasNext()) {
            PieSlice pieSlice = iterator.next();
            if (index > i) {
                otherTotal += pieSlice.getTotal();
                otherCount += pieSlice.getNumberOfItems();
                iterator.remove();
            }
            index++;
        }
        // When the category was found, slice 0 is that category after the first sort, and the sums
        // already start from its own total and count.
        if (categoryIndex != -1) {
            // Slice 0 takes the folded total and item count.
            fragment.pieSlices.set(0, new PieSlice(otherTotal, otherCount, fragment.pieSlices.get(0).getCategory()));
        } else if (otherTotal > 0) {
            // With categoryIndex at -1, otherTotal starts at 0 and grows only from folded slices,
            // so this slice is added only when something was dropped.
            fragment.pieSlices.add(new PieSlice(otherTotal, otherCount, category));
        }
        // The final order is by total, largest first, so the category slice stays first only if it
        // is the largest.
        Collections.sort(fragment.pieSlices, new TotalComparator(this));
        return itemCount;
    }

    @Override
    public void onPostExecute(Integer itemCount) {
        // Skips all UI work if the fragment is no longer attached when the results arrive.
        if (fragment.isAdded()) {
            fragment.pieChart.setSelectedIndex(-1);
            fragment.pieChart.setTotal(fragment.selectedIndex);
            fragment.pieChart.setItemCount(itemCount);
            fragment.pieChart.setAdapter(fragment.pieSlices);
            fragment.pieChart.setOnSelectedListener(new SliceSelectionListener(this));
            // A non-positive overall total shows an error toast, but the chart and legend are
            // still built.
            if (fragment.selectedIndex <= 0) {
                Toast.makeText(fragment.getActivity(), R.string.slice_n_dice_error, Toast.LENGTH_SHORT).show();
            }
            fragment.legendColumn1.removeAllViews();
            if (fragment.legendColumn2 != null) {
                fragment.legendColumn2.removeAllViews();
            }
            fragment.legendViews = new ArrayList<>();

            for (int i = 0; i < fragment.pieSlices.size(); i++) {
                // Entries alternate between two columns, with even indices in the first. With no
                // second column, all entries go to the first.
                LinearLayout column = (i % 2 == 0 || fragment.legendColumn2 == null) ? fragment.legendColumn1 : fragment.legendColumn2;
                String category = fragment.pieSlices.get(i).getCategory();
                ChartResources res = fragment.chartHelper;
                View view = res.inflater.inflate(R.layout.legend_list_item, column, false);
                ImageView imageView = view.findViewById(R.id.legend_circle);
                TextView textView = view.findViewById(R.id.legend_text);
                // A slice with a null category keeps the default circle and text but still gets a
                // legend view and a click listener, so legend indices stay aligned with slices.
                if (category != null) {
                    GradientDrawable drawable = (GradientDrawable) imageView.getBackground();
                    // Colours cycle by slice index: with 8 colours, slice 9 uses colour 1.
                    drawable.setStroke(res.strokeWidth, Color.parseColor(ChartResources.colors[i % ChartResources.colors.length]));
                    textView.setText(category);
                }
                fragment.legendViews.add(view);
                view.setOnClickListener(new LegendClickListener(fragment));
                column.addView(view);
            }
            PieChart pieChart = fragment.pieChart;
            Objects.requireNonNull(pieChart);
            // Animates the chart's progress from 0 to 1 over one second.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(new PieChartAnimatorListener(pieChart));
            valueAnimator.start();
        }
    }
}
