/*
 * Passes touches on the map to the map view while stopping the enclosing scroll view from stealing
 * drags.
 */
package app.order.details;

import android.view.MotionEvent;
import android.view.View;

import com.welsavik.ui.details.ShipmentDetailsFragment;

public final class ShipmentTouchListener implements View.OnTouchListener {
    public final ShipmentDetailsFragment fragment;
    public ShipmentTouchListener(ShipmentDetailsFragment fragment) {this.fragment = fragment;}

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (fragment.scrollView != null) {
            // keep the scroll view from taking over the touch while it moves
            switch (event.getAction()) {
                // Up and cancel end the gesture, so the scroll view may intercept again; a down
                // event changes nothing.
                case MotionEvent.ACTION_UP:
                    fragment.scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    fragment.scrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    fragment.scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Every event reaches the map view, even with no scroll view, and its result tells Android
        // whether the touch was consumed.
        return fragment.mapView.onTouchEvent(event);
    }
}
