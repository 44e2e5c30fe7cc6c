/*
 * Touch listener that calls clearSearch(false) on the activity for every touch event and returns
 * true, which consumes the event so the view does no further handling of it.
 */
package app.gdpr;

import android.view.MotionEvent;
import android.view.View;

import com.welsavik.ui.common.SearchActivity;

public class SearchTouchListener
    implements View.OnTouchListener
{
    public final SearchActivity activity;

    public SearchTouchListener(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        this.activity.clearSearch(false);
        return true;
    }
}
