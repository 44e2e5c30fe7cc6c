/*
 * Fills each deals card from a Product: it takes the current and original prices from the price
 * history, picks a favicon URL, and passes an ImageConfig to the card's data binding. The image's
 * scale type depends on the image URL, and the old price is struck through. Each view holder is
 * also a Picasso Target that puts the loaded bitmap on the image and then starts a Palette
 * generation.
 */
package app.deals

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ProductCardBinding
import com.welsavik.R
import com.welsavik.common.model.Product
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter
import com.welsavik.common.utils.Utilities
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import javax.inject.Inject

class ProductAdapter @Inject
constructor(context: AppCompatActivity,
            val picasso: Picasso): ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, Product>(context) {

  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    with (viewHolder as ProductViewHolder) {

      val product = getItem(position) as Product
      val priceHistory = product.getPriceHistory()
      // The first history entry is shown as the current price and the last as the original.
      // Example: prices 19.99, 24.99, 29.99 show 19.99 and "was 29.99". A single entry shows the
      // same price twice, and an empty history fails here.
      val discountedPrice = priceHistory[0].getPrice()
      val originalPrice = priceHistory[(priceHistory.size - 1)].getPrice()
      val productImageUrl = product.getProductImageUrl()
      var favIconUrl: String? = product.getMerchant().faviconUrl
      // Fallback: with no favicon but a website URL, the icon is looked up at websiteUrl plus
      // "/favicon.ico".
      if (TextUtils.isEmpty(favIconUrl) && !TextUtils.isEmpty(product.getMerchant().websiteUrl)) {
        favIconUrl = product.getMerchant().websiteUrl!! + "/favicon.ico"
      }

      // The "was" text is formatted from price_was_x and then lowercased in the default locale.
      val config = ImageConfig(productImageUrl, null, product.getProductDescription(), Utilities.formatPrice(discountedPrice), String.format(context.getString(R.string.price_was_x), Utilities.formatPrice(originalPrice)).lowercase(java.util.Locale.getDefault()), favIconUrl, picasso)

      binding.setProduct(config)
      binding.executePendingBindings()

      if (!TextUtils.isEmpty(productImageUrl)) {
        // Logo images are centered instead of cropped
        if (product.getProductImageUrl().indexOf("logos/280px") > -1) {
          binding.productImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        else {
          binding.productImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
      }

      // strike through the initial price
      binding.subtitleText.paintFlags = binding.subtitleText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

      // A new listener is made on every bind, so a recycled card acts on the product it shows now.
      binding.card.setOnClickListener(ProductCardClickListener(this@ProductAdapter, binding.card, product))
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
    val v = LayoutInflater.from(parent.context)
      .inflate(R.layout.deals_list_item, parent, false)
    return ProductViewHolder(v)
  }

  class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view), Target {

    /**
     * The layout must be a data binding layout, or the non-null assertion fails when the holder is
     * made.
     */
    val binding = DataBindingUtil.bind<ProductCardBinding>(view)!!

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
      binding.productImage.setImageBitmap(bitmap)

      // Generate palette for bitmap
      Palette.Builder(bitmap).generate(PaletteListener)
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
    override fun onPrepareLoad(placeHolderDrawable: Drawable) {}

    object PaletteListener: Palette.PaletteAsyncListener {
      override fun onGenerated(palette: Palette?) {
        val vibrant = palette!!.getSwatchForTarget(androidx.palette.graphics.Target.VIBRANT)
      }
    }
  }

}
