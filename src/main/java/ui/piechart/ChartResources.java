/*
 * Caches the layout inflater, a stroke width and the pie chart colour list from the activity's
 * resources.
 */
package ui.piechart;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import com.welsavik.R;

public class ChartResources {
    public static String[] colors;

    public LayoutInflater inflater;
    public int strokeWidth;

    public ChartResources(AppCompatActivity activity) {
        inflater = activity.getLayoutInflater();
        float density = activity.getResources().getDisplayMetrics().densityDpi / 160f;
        // densityDpi divided by 160 gives the scale factor, so the stroke is 2 dp in pixels; at
        // 480 dpi it is 6.
        strokeWidth = (int) (density * 2);
        // colors is static, so each construction replaces the array for every instance.
        colors = activity.getResources().getStringArray(R.array.pie_chart_colors);
    }
}
