/*
 * Handles a drawer list click. When the activity has a drawer layout, it closes the left drawer,
 * re-checks the list at the activity's selectedPosition, refreshes the adapter and marks the
 * drawer learned. In every case the clicked position then goes to onDrawerItemSelected through
 * SelectDrawerItemRunnable, 250 ms later.
 */
package app.ui.main.drawer;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welsavik.ui.common.base.BaseDrawerActivity;

public class DrawerItemClickListener
    implements AdapterView.OnItemClickListener
{
    public final BaseDrawerActivity activity;

    public DrawerItemClickListener(BaseDrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DrawerLayout drawerLayout = activity.drawerLayout;
        if(drawerLayout != null)
        {
            drawerLayout.closeDrawer(
                Gravity.LEFT);
            
            // Checks selectedPosition as it stands now; the clicked position is only passed on by
            // the delayed runnable below, and the adapter must be an ArrayAdapter or the cast
            // throws.
            activity.drawerList.setItemChecked(
                activity.selectedPosition, true);
            ((ArrayAdapter<?>) activity.drawerList.getAdapter())
                .notifyDataSetChanged();
            activity.markDrawerLearned();
        }

        // select the item after a short delay
        new Handler().postDelayed(new SelectDrawerItemRunnable(
            activity, position), 250);
    }
}
