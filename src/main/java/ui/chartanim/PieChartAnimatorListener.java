/*
 * On each animation frame, copies the animator's float value into the chart's animationProgress
 * and invalidates the chart so it redraws at that progress.
 */
package ui.chartanim;

import android.animation.ValueAnimator;

import com.welsavik.ui.widget.PieChart;

public class PieChartAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final PieChart chart;

    public PieChartAnimatorListener(PieChart pieChart) {
        chart = pieChart;
    }

    @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        chart.animationProgress = (float) valueAnimator.getAnimatedValue();
        chart.invalidate();
    }
}
