/*
 * Runnable that, when run, asks the given FloatingActionMenuBehavior to hide the given floating
 * action menu. Hiding can therefore be posted to run later, for example through a Handler or
 * View.post.
 */
package app.gdpr;

import com.github.clans.fab.FloatingActionMenu;
import com.welsavik.ui.common.FloatingActionMenuBehavior;

public class FloatingMenuRunnable
    implements Runnable
{
    public final FloatingActionMenu menu;
    public final FloatingActionMenuBehavior behavior;

    public FloatingMenuRunnable(FloatingActionMenuBehavior behavior, FloatingActionMenu menu)
    {
        this.behavior = behavior;
        this.menu = menu;
    }

    @Override
    public void run()
    {
        this.behavior.hideMenu(this.menu);
    }
}
