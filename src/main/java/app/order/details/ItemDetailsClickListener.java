/*
 * Opens the item-details screen for one row of ShipmentItemsAdapter with a shared-element
 * transition of the row's image and text. The adapter's context is cast to AppCompatActivity,
 * ConditionCheck and BaseActivity, so it must be all three.
 */
package app.order.details;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import app.auth.link.IntentFactory;
import app.gdpr.ConditionCheck;

import com.welsavik.common.model.Item;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.ui.common.base.BaseActivity;

public class ItemDetailsClickListener implements View.OnClickListener {
    public final ShipmentItemsAdapter adapter;
    public final RowViewHolder holder;
    public final Item item;

    public ItemDetailsClickListener(ShipmentItemsAdapter adapter, RowViewHolder holder, Item item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // These transition names must match the names on the details screen's views for the
        // animation to pair them.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((AppCompatActivity)adapter.getContext(),
                new Pair<View, String>(holder.image, "itemDetails:image"),
                new Pair<View, String>(holder.text, "itemDetails:description"));
        // The ConditionCheck result is passed on as bypassGuest, with the adapter's event bus and
        // the item key.
        boolean bypassGuest = ((ConditionCheck)adapter.getContext()).check();
        IntentFactory.openItemDetails((BaseActivity) adapter.getContext(), adapter.eventBus, bypassGuest, item.getKey(), options, ChangedFragmentEvent.TransitionType.SLIDE_FROM_RIGHT);
    }
}
