/*
 * Opens the details screen for one purchase item with a shared-element transition on its icon.
 * Before navigating it copies the icon's bitmap and the item key into static fields of
 * ItemDetailsFragment, pairs the icon view with a transition name, and passes the options, event
 * bus and item key to IntentFactory.openItemDetails.
 */
package app.purchases;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.welsavik.common.model.Item;
import com.welsavik.common.ui.event.ChangedFragmentEvent;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.purchase.ItemDetailsFragment;

import app.auth.link.IntentFactory;

public class ItemClickListener implements View.OnClickListener{
    public final PurchasesAdapter adapter;
    public final Item item;
    public final PurchasesAdapter.ItemViewHolder holder;

    public ItemClickListener(final PurchasesAdapter adapter, final Item item, final PurchasesAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final long itemId = item.getKey();

        // Hand the icon's bitmap to the details screen for the shared transition.
        ImageView iconView = holder.binding.icon;
        if (iconView != null && iconView.getDrawable() != null) {
            // Assumes the icon drawable is a BitmapDrawable; the item id is stored beside the
            // bitmap so the two stay matched.
            ItemDetailsFragment.sharedImage = ((BitmapDrawable) iconView.getDrawable()).getBitmap();
            ItemDetailsFragment.sharedImageItemId = itemId;
        }

        Pair[] pairs = new Pair[1];
        // The transition name must match the one on the receiving view for the shared element to
        // animate.
        pairs[0] = new Pair<>(holder.binding.icon, "itemDetails:image");

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((BaseActivity) adapter.getContext(), pairs);
        ChangedFragmentEvent.TransitionType transition = ChangedFragmentEvent.TransitionType.NONE;

        IntentFactory.openItemDetails((BaseActivity) adapter.getContext(), adapter.eventBus, false, itemId, options, transition);
    }
}
