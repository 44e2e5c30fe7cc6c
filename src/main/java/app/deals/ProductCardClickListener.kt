/*
 * Opens the product details screen when a product card is tapped. It passes the product
 * description as the title, the product URL under "webfragurlkey" and a share text string, and
 * launches with a scale-up animation. The adapter's context must be a BaseActivity.
 */
package app.deals

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import com.welsavik.R
import com.welsavik.common.model.Product
import com.welsavik.ui.common.base.BaseActivity
import com.welsavik.ui.deal.ProductDetailsActivity

/**
 * Handles clicks on the {@code CardView} containing item details.
 */
internal class ProductCardClickListener(private val parent: ProductAdapter,
                                        private val cardView: CardView,
                                        private val product: Product) : View.OnClickListener {
    override fun onClick(view: View) {
        // The animation starts from the card's whole area, from (0,0) to its current width and
        // height, so the details screen appears to grow out of the tapped card.
        val options = ActivityOptions.makeScaleUpAnimation(cardView, 0, 0, cardView
                .getWidth(), cardView.getHeight())
        val activity = parent.context as BaseActivity
        val extras = Bundle()
        extras.putString(Intent.EXTRA_TITLE, product.getProductDescription())
        extras.putString("webfragurlkey", product.getProductUrl())
        extras.putString("sharetext", activity.getString(R.string.price_drop_share_text))
        val intent = Intent(activity, ProductDetailsActivity::class.java)
        intent.putExtras(extras)
        activity.startActivity(intent, options.toBundle())
    }

}
