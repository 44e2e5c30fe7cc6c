/*
 * Opens PriceDropDetailsActivity for one price drop when its card is tapped, with the new activity
 * scaling up from the card. The drop is passed as a Serializable extra under "key_price_drop", so
 * PriceDrop must be Serializable.
 */
package app.pricedrop

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.welsavik.common.model.PriceDrop
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.pricedrop.PriceDropDetailsActivity
import timber.log.Timber

internal class OpenDetailsClickListener(private val adapter: PriceDropAdapter, private val holder: PriceDropAdapter.PriceDropViewHolder, private val priceDrop: PriceDrop) : View.OnClickListener {

    override fun onClick(v: View) {

        Timber.tag("PriceDropsAdapter")
                .v("on container clicked")
        // Start Details activity
        val options = ActivityOptions.makeScaleUpAnimation(holder.binding.card,
                0, 0, holder.binding.card.width, holder.binding.card.height)
        // The scale-up starts from the card's full rectangle, from offset 0,0 to its width and
        // height. The adapter's context must be a BaseActivity or this cast throws.
        val activity = adapter.context as BaseActivity
        val bundle = Bundle()
        bundle.putSerializable("key_price_drop", priceDrop)
        val intent = Intent(activity, PriceDropDetailsActivity::class.java)
        intent.putExtras(bundle)
        // The animation travels as the options bundle passed along with the intent.
        ContextCompat.startActivity(activity, intent, options.toBundle())

    }
}
