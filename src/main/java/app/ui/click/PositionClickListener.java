/*
 * Forwards a view click to ItemClickCallback along with the position fixed when the listener was
 * built, so one listener is made for each item position.
 */
package app.ui.click;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener
{
    public final ItemClickCallback callback;
    public final int position;
    
    public PositionClickListener(final ItemClickCallback callback, final int position) {
        this.callback = callback;
        this.position = position;
    }
    
    @Override
    public void onClick(final View view) {
        this.callback.onItemClick(this.position, view);
    }
    
    public interface ItemClickCallback
    {
        void onItemClick(final int position, final View view);
    }
}
