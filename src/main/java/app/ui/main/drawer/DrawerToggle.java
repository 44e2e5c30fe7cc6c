package app.ui.main.drawer;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welsavik.ui.common.base.BaseDrawerActivity;

/**
 * Forwards drawer events to the activity. Both a and b mark the drawer learned and invalidate the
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
    public void a(View view)
    {
        // The activity callback runs before the menu is invalidated, so the rebuild comes after
        // it.
        this.drawerActivity.onDrawerClosed();

        this.drawerActivity.markDrawerLearned();

        this.drawerActivity.invalidateOptionsMenu();
    }

    @Override
    public void b(View view)
    {
        this.drawerActivity.onDrawerOpened();

        this.drawerActivity.markDrawerLearned();

        this.drawerActivity.invalidateOptionsMenu();
    }

    @Override
    public void d(View drawerView, float slideOffset)
    {
        // empty method
    }

    @Override
    public void c(int newState)
    {
        // empty method
    }
}
