/*
 * Opens item details for a row of OrderDetailAdapter with a shared-element transition of its image
 * and description. Both views are looked up inside the view holder's itemView at click time. The
 * adapter's context is cast to AppCompatActivity and ConditionCheck, and its event bus goes to
 * IntentFactory.openItemDetails.
 */
package app.order.details;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import app.auth.link.IntentFactory;
import app.gdpr.ConditionCheck;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.ui.event.ChangedFragmentEvent;

public class ItemTransitionClickListener implements View.OnClickListener {
    /**
     * This field is the OrderDetailAdapter that supplies the context and the event bus.
     */
    public final OrderDetailAdapter holder;
    public final OrderDetailsViewHolder viewHolder;
    public final Item item;

    public ItemTransitionClickListener(OrderDetailAdapter holder, OrderDetailsViewHolder viewHolder,
                                       Item item) {
        this.holder = holder;
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // findViewById returns null if itemView lacks either id; the names "itemDetails:image" and
        // "itemDetails:description" must match the details screen's views.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((AppCompatActivity) holder.getContext(),
                new Pair<View, String>(viewHolder.itemView.findViewById(R.id.image), "itemDetails:image"),
                new Pair<View, String>(viewHolder.itemView.findViewById(R.id.description), "itemDetails:description"));
        boolean bypassGuest = ((ConditionCheck) holder.getContext()).check();
        IntentFactory.openItemDetails((AppCompatActivity) holder.getContext(), holder.eventBus, bypassGuest,
                item.getKey(), options, ChangedFragmentEvent.TransitionType.SLIDE_FROM_RIGHT);
    }
}
