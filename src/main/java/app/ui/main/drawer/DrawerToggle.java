/*
 * Bridges ActionBarDrawerToggle callbacks from the DrawerLayout to a BaseDrawerActivity, which is
 * held apart from the Activity handed to the superclass for the toolbar toggle.
 */
package app.ui.main.drawer;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welsavik.ui.common.base.BaseDrawerActivity;

/**
 * Forwards drawer events to the activity. Both onDrawerClosed and onDrawerOpened mark the drawer learned and invalidate the
 * options menu, so it is rebuilt.
 */
public class DrawerToggle
    extends ActionBarDrawerToggle
{
    public final BaseDrawerActivity drawerActivity;

    public DrawerToggle(BaseDrawerActivity drawerActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes)
    {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawerActivity = drawerActivity;
    }

    @Override
    public void onDrawerClosed(View view)
    {
        // The activity's own handler runs first, before the drawer is marked learned and the menu
        // rebuilt.
        this.drawerActivity.onDrawerClosed();

        this.drawerActivity.markDrawerLearned();

        this.drawerActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View view)
    {
        this.drawerActivity.onDrawerOpened();

        this.drawerActivity.markDrawerLearned();

        this.drawerActivity.invalidateOptionsMenu();
    }

    /**
     * Empty override that does not call super, so the toggle icon does not follow the drawer's
     * slide offset.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
        // empty method
    }

    @Override
    public void onDrawerStateChanged(int newState)
    {
        // empty method
    }
}
