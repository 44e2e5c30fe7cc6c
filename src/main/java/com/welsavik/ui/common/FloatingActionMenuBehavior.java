/*
 * Keeps a FloatingActionMenu in a CoordinatorLayout clear of a Snackbar and slides it down or back
 * up as content scrolls vertically. Two separate paths set the menu's translationY:
 * layoutDependsOn and onDependentViewChanged for the Snackbar, and onStartNestedScroll, which
 * decides whether onNestedScroll runs at all, for scrolling. Because both paths write the same
 * property, a scroll animation and a Snackbar move can override each other.
 */
package com.welsavik.ui.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.gdpr.FloatingMenuRunnable;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

/**
 * Hides the floating action menu while content scrolls down and keeps it above a shown Snackbar.
 */
public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu>
{
    /**
     * CoordinatorLayout uses this two-argument signature when it builds a behavior named in a
     * layout attribute; nothing needs keeping.
     */
    public FloatingActionMenuBehavior(Context context, AttributeSet attrs)
    {
    }

    public boolean isSnackbarView(View dependency){
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    public boolean translateWithSnackbar(FloatingActionMenu child, View snackbar){
        // With a 120 px Snackbar at translationY 0 the menu moves to -120, sitting just above it.
        // As the Snackbar slides out to translationY 120 the result rises to 0, and Math.min keeps
        // the menu from ever going below its resting place.
        child.setTranslationY(Math.min(0, snackbar.getTranslationY() - snackbar.getHeight()));
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        return isSnackbarView(dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        return translateWithSnackbar(child, dependency);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionMenu child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Positive consumed vertical scroll hides the menu and negative scroll brings it back to
        // 0, while zero leaves it where it is.
        if (dyConsumed > 0) {
            // Close the open menu first and hide it after a short delay
            if (child.isOpened()) {
                child.close(true);
                // The no-argument Handler posts to the calling thread's looper; the runnable gets
                // this behavior and the menu 200 ms later.
                new Handler().postDelayed(new FloatingMenuRunnable(this, child), 200);
            }
            else {
                hideMenu(child);
            }
        }
        else if (dyConsumed < 0) {
            child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
        }
    }

    public final void hideMenu(final FloatingActionMenu child) {
        // The 300 px offset is fixed and not derived from the menu's height.
        child.animate().translationY(300.0F).setInterpolator(new LinearInterpolator()).start();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu child, View directTargetChild, View target, int nestedScrollAxes) {
        return supportsVerticalScroll(nestedScrollAxes);
    }

    public boolean supportsVerticalScroll(int axes) {
        // This is exact equality, so a scroll that reports vertical and horizontal axes together
        // is refused and onNestedScroll is not called for it.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

}
