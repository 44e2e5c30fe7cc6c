/*
 * Adapts a mixed list of PriceDrop rows and PriceDropPlaceholderItem banners for a RecyclerView,
 * using data-bound layouts. Each item's class selects a view type, and onCreateViewHolder inflates
 * the matching layout. Banner rows only receive a click listener. PriceDrop rows are turned into a
 * PurchaseItemViewModel. When the user has no Amazon linked account, rows with merchant key 1
 * become Amazon placeholders. Among those, only the row at firstAmazonPosition, which the
 * presenter sets before replacing items, stays visible.
 */
package app.pricedrop

import timber.log.Timber
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.auth.link.IntentFactory
import app.purchases.PurchaseItemViewModel
import app.ui.binding.ActionBinding
import app.ui.binding.ImageViewBinding
import com.welsavik.R
import com.welsavik.common.model.LinkedAccount
import com.welsavik.common.model.Merchant
import com.welsavik.common.model.PriceDrop
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter
import com.welsavik.common.utils.DateUtils
import com.welsavik.common.utils.Utilities
import com.welsavik.database.SliceDB
import com.squareup.picasso.Picasso
import java.text.ParseException
import java.util.Date
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class ItemListAdapter
/**
 * Creates a new [ArrayRecyclerViewAdapter]
 *
 * @param context  A reference to the activity containing this adapter.
 * @param picasso  A reference to Picasso.
 */
@Inject
constructor(
        context: AppCompatActivity,
        picasso: Picasso,
        private val db: SliceDB,
        val eventBus: EventBus
) : ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, Any>(context) {

    // -1 means no such row. It is compared with the bind position, so it must match the index in
    // the current items.
    var firstAmazonPosition: Int = -1

    override fun getItemViewType(position: Int): Int {
        val obj = items[position]
        if (obj is PriceDrop) {
            return ITEM_TYPE_PURCHASES
        } else if (obj is PriceDropPlaceholderItem) {
            return ITEM_TYPE_BANNER
        }
        // Any other item class yields -1, which onCreateViewHolder rejects with an exception.
        return -1
    }

    // Matches on href, not identity, and returns the first hit. Example: for [banner,
    // drop(href=a), drop(href=a)], any drop with href a gives 1. Null or non-PriceDrop arguments
    // give -1.
    override fun getPosition(obj: Any?): Int {
        if (obj != null && obj is PriceDrop) {
            val priceDrop = obj

            val size = items.size
            for (i in 0 until size) {
                val `object` = items[i]
                // We only care if the item is not a placeholder item
                if (`object` is PriceDrop && `object`.href == priceDrop.href) {
                    return i
                }
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_TYPE_PURCHASES -> bindItemViewHolder(holder as ItemViewHolder, position)
            // A new listener is attached on every bind, replacing the previous one on a recycled
            // holder.
            ITEM_TYPE_BANNER -> (holder as BannerViewHolder).binding.image.setOnClickListener(BannerClickListener(this))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            ITEM_TYPE_PURCHASES -> {
                val view = inflater.inflate(R.layout.purchases_list_item, parent, false)
                return ItemViewHolder(view)
            }
            ITEM_TYPE_BANNER -> {
                val view1 = inflater.inflate(R.layout.tracking_list_banner, parent, false)
                return BannerViewHolder(view1)
            }
            else -> throw IllegalArgumentException("viewType $viewType is invalid")
        }
    }

    private fun bindItemViewHolder(itemHolder: ItemViewHolder, position: Int) {
        // Looked up on each bind; app stays null when there is no user or the user has no Amazon
        // account.
        val user = SliceDB.userDao.user
        var app: LinkedAccount? = null
        if (user != null) {
            app = SliceDB.linkedAccountDao.getAmazonAccount(user.id)
        }

        val `object` = getItem(position)
        val priceDrop = `object` as PriceDrop
        Timber.tag(TAG).v("bindItemViewHolder position $position, merchant ${priceDrop.merchant.key}")
        val orderDetails: String
        val itemDate: Date?
        val price: String
        val productName: String
        val merchantName: String?
        val imageUrl: String?

        // Handle Amazon list item differently
        if (app == null && priceDrop.merchant.key == 1L) {
            val image = itemHolder.binding.icon
            image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The container and, below, the button get AmazonClickListener instances built with 0
            // and 1 respectively.
            itemHolder.binding.container.setOnClickListener(AmazonClickListener(0, this))

            Timber.tag(TAG).v("firstAmazonItemPosition $firstAmazonPosition, position $position")

            val container = itemHolder.binding.root
            // Example: with firstAmazonPosition 2 and placeholder rows at 2, 4 and 5, only row 2
            // is shown and rows 4 and 5 collapse to GONE.
            if (firstAmazonPosition == position) {
                itemHolder.binding.button.setOnClickListener(AmazonClickListener(1, this))
                container.visibility = View.VISIBLE
            } else {
                container.visibility = View.GONE
            }

            productName = "Amazon Purchase"
            orderDetails = ""
            imageUrl = "https://cdn.example/images/logos/280px/logoAmazon.png"
            price = ""
            merchantName = ""
        } else {
            itemHolder.binding.icon.scaleType = ImageView.ScaleType.FIT_CENTER
            productName = priceDrop.productDescription

            val itemDateString = priceDrop.item.purchaseDate
            var date: Date? = null
            if (itemDateString != null) {
                try {
                    // An unparsable date is ignored, which leaves date null and orderDetails
                    // empty.
                    date = DateUtils.parse(itemDateString)
                } catch (ignore: ParseException) {
                }

            }
            itemDate = date
            // A null price gives an empty string, which later drops the "price | " prefix.
            price = if (priceDrop.price != null) Utilities.formatPrice(priceDrop.price) else ""
            orderDetails = if (itemDate != null) DateUtils.getMonthDayYear(context, itemDate, false) else ""
            imageUrl = priceDrop.productImageUrl

            // Unsupported merchants show a blank merchant name.
            merchantName = if (priceDrop.merchant.key != Merchant.UNSUPPORTED_MERCHANT_ID)
                priceDrop.merchant.name
            else
                ""
            itemHolder.binding.container.setOnClickListener(ItemDetailsClickListener(this, priceDrop, itemHolder))
            val container = itemHolder.binding.root
            container.visibility = View.GONE
        }

        // Example: price "P" and merchant "M" give "P | M"; an empty price gives "M"; placeholders
        // give "".
        val orderDetails2 = StringBuilder()
                .append(if (!TextUtils.isEmpty(price)) "$price | " else "")
                .append(merchantName!!)
                .toString()

        val viewModel = PurchaseItemViewModel(imageUrl, productName, orderDetails2, orderDetails, priceDrop.item.returned)
        itemHolder.binding.setItem(viewModel)
        // Applies the binding immediately, so a recycled holder does not briefly show the previous
        // row's values.
        itemHolder.binding.executePendingBindings()
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bind returns null when the layout is not a data-binding layout; the !! turns that into
         * an immediate crash.
         */
        internal val binding: ImageViewBinding = DataBindingUtil.bind<ImageViewBinding>(itemView)!!
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val binding: ActionBinding = DataBindingUtil.bind<ActionBinding>(itemView)!!
    }

    companion object {
        private val TAG = "ItemsAdapter"

        private val ITEM_TYPE_BANNER = 1
        private val ITEM_TYPE_PURCHASES = 0

        /**
         * Starts the same intent as the banner, but tags its extras with "key_page_source" = "Item
         * Cell".
         */
        fun startItemActivity(adapter: ItemListAdapter) {
            val activityIntent = Bundle()
            activityIntent.putString("key_page_source", "Item Cell")
            adapter.context.startActivity(IntentFactory.createLinkAmazonIntent(adapter.context, activityIntent))
        }
    }
}
