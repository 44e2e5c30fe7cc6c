/*
 * Handles a tap on an item row by opening the item details screen with a shared-element transition
 * on the row's icon. When the icon has a drawable, its bitmap and the item key are stored in
 * static fields on ItemDetailsFragment before navigation starts. The transition options pair the
 * icon with the name "itemDetails:image" and go to IntentFactory.openItemDetails with the
 * adapter's event bus.
 */
package app.pricedrop

import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import app.auth.link.IntentFactory
import com.welsavik.common.model.PriceDrop
import com.welsavik.common.ui.event.ChangedFragmentEvent
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.purchase.ItemDetailsFragment

/**
 * Transition to Item Details
 */
internal class ItemDetailsClickListener(private val adapter: ItemListAdapter, private val priceDrop: PriceDrop, private val holder: ItemListAdapter.ItemViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        var itemId = priceDrop.item.key

        // Create image pair to transition seamlessly
        val imageView = holder.binding.icon
        // With no drawable nothing is stored, and any bitmap and id left in the static fields by
        // an earlier tap stay as they were.
        if (imageView.drawable != null) {
            // The drawable must be a BitmapDrawable; any other drawable type makes this cast
            // throw.
            ItemDetailsFragment.sharedImage = (imageView.drawable as BitmapDrawable).bitmap
            ItemDetailsFragment.sharedImageItemId = itemId
        }
        // The shared-element animation only pairs views whose transition names match, so this name
        // must match the one used on the destination's image. The adapter's context must be a
        // BaseActivity or the cast throws.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(adapter.context as BaseActivity, Pair<View, String>(imageView, "itemDetails:image"))

        // Transition to Item Details
        IntentFactory.openItemDetails(adapter.context as BaseActivity, adapter.eventBus, false, itemId, options, ChangedFragmentEvent.TransitionType.NONE)
    }
}
