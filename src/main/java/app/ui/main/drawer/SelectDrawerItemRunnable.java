/*
 * Runnable that holds a drawer position and passes it to the activity's onDrawerItemSelected when
 * run; DrawerItemClickListener uses it to delay the selection through a Handler.
 */
package app.ui.main.drawer;

import com.welsavik.ui.common.base.BaseDrawerActivity;

public class SelectDrawerItemRunnable
    implements Runnable
{
    public final BaseDrawerActivity activity;
    public final int position;

    public SelectDrawerItemRunnable(BaseDrawerActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run()
    {
        this.activity.onDrawerItemSelected(position);
    }
}
