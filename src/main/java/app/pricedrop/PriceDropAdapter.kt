/*
 * Binds a list of PriceDrop records into savings cards in a RecyclerView. onCreateViewHolder
 * inflates price_drop_list_item into a PriceDropViewHolder that holds its data binding.
 * onBindViewHolder stores the drop on the holder, calls bindItem to build a SavingsItem, and
 * attaches one listener to the card (opens details) and one to the badge (status menu). bindItem
 * reads only holder.priceDrop, so PriceDropMenuListener can call it again after changing a status
 * to redraw the card in place. The injected database, controller, analytics helper and event bus
 * are public so those listeners can reach them.
 */
package app.pricedrop

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SavingsCardBinding
import com.welsavik.R
import com.welsavik.common.model.Merchant
import com.welsavik.common.model.PriceDrop
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter
import com.welsavik.common.utils.DateUtils
import com.welsavik.common.utils.Utilities
import com.welsavik.database.SliceDB
import com.welsavik.external.AmplitudeHelper
import com.welsavik.network.controller.ItemController
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.util.Date
import javax.inject.Inject

class PriceDropAdapter @Inject
constructor(context: AppCompatActivity,
            val picasso: Picasso,
            val db: SliceDB,
            val amplitudeHelper: AmplitudeHelper,
            val eventBus: EventBus,
            val itemController: ItemController) : ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, PriceDrop>(context) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, which has a single view type, so the cast
        // holds.
        val priceDropViewHolder = holder as PriceDropViewHolder
        val priceDrop = getItem(position) as PriceDrop
        // The holder keeps the drop so bindItem and the menu listener work from it, not from the
        // position.
        priceDropViewHolder.priceDrop = priceDrop

        bindItem(priceDropViewHolder)
        // Listeners are created fresh on each bind, so a recycled holder never keeps the previous
        // row's drop.
        priceDropViewHolder.binding.card.setOnClickListener(OpenDetailsClickListener(this, priceDropViewHolder, priceDrop))
        priceDropViewHolder.binding.badge.setOnClickListener(PriceDropMenuListener(this, priceDrop, priceDropViewHolder))
    }


    fun bindItem(holder: PriceDropViewHolder) {
        // Call only after priceDrop is set on the holder; a null drop or a null amount throws
        // here.
        val priceDrop = holder.priceDrop!!
        val amount = priceDrop.amount!!
        Timber.tag("PriceDropsAdapter").v("amount is " + amount)

        // Savings Status, replaced by the status text unless the price drop is active
        var savingsStatus: String
        var icon = 0
        var statusColor = R.color.dusty_orange

        // Default text for an active drop, the formatted amount inserted into x_off_price_drop;
        // the branches below replace it.
        savingsStatus = String.format(context.getString(R.string.x_off_price_drop), Utilities.formatPrice(amount))
        Timber.tag("PriceDropsAdapter").v("price drop status " + priceDrop.productDescription + "  --- " + priceDrop.status)

        // Checks run in order and the first match wins: invalid, then requested (flag or
        // USER_REQUESTED status), then expired, then received. Only requested and received change
        // the colour from dusty_orange; the fallback keeps the "x off" text with the price-drops
        // icon.
        if (priceDrop.isInvalid) {
            savingsStatus = context.getString(R.string.price_drop_invalid)
            icon = R.drawable.ic_sadface

        } else if (priceDrop.isRequested || priceDrop.status == PriceDrop.Status.USER_REQUESTED) {
            statusColor = R.color.butterscotch
            savingsStatus = context.getString(R.string.price_drop_request_sent)
            icon = R.drawable.ic_requested
        } else if (priceDrop.isExpired) {
            savingsStatus = context.getString(R.string.price_drop_expired)
            icon = R.drawable.ic_hourglass
        } else if (priceDrop.isReceived) {
            statusColor = R.color.tealish
            savingsStatus = context.getString(R.string.price_drop_got_my_money)
            icon = R.drawable.ic_gotmoney
        } else {
            icon = R.drawable.ic_pricedrops
        }

        // Show date
        var date: Date? = null
        var receivedDate = ""
        // Received drops show their received date and all others their effective date; a parse
        // failure or a null result leaves the date text empty.
        if (priceDrop.status == PriceDrop.Status.RECEIVED) {
            // Parse exceptions are swallowed so one bad date string cannot stop the card from
            // binding.
            try {
                date = DateUtils.parse(priceDrop.getReceivedDate())
            } catch (e: Exception) {
            }

            if (date != null) {
                receivedDate = DateUtils.getMonthDayYear(context, date, false)
            }
        } else {
            try {
                date = DateUtils.parse(priceDrop.getEffectiveDate())
            } catch (e: Exception) {
            }

            if (date != null) {
                receivedDate = DateUtils.getMonthDayYear(context, date, false)
            }
        }

        // Image
        val imageUrl = priceDrop.productImageUrl

        // Merchant info
        var merchantName: String? = ""

        // Merchant
        if (priceDrop.merchant.key != Merchant.UNSUPPORTED_MERCHANT_ID) {
            // For the unsupported merchant id the name stays empty, so the footer ends in " | "
            // with nothing after it.
            merchantName = priceDrop.merchant.name
        }

        // The footer joins the date and the merchant with " | "; when both are empty it is just "
        // | ".
        val savingsCard = SavingsItem(icon, savingsStatus, context.resources.getColor(statusColor), imageUrl, priceDrop.productDescription, Utilities.formatPrice(priceDrop.amount),
                String.format(context.getString(R.string.price_was_x), Utilities.formatPrice(priceDrop.price)), String.format(context.getString(R.string.price_is_x), Utilities.formatPrice(priceDrop.currentPrice)), receivedDate + " | " + merchantName, picasso)
        // The strike-through is OR-ed in on every bind; OR-ing a flag that is already set leaves
        // it unchanged.
        holder.binding.priceLabel.paintFlags = holder.binding.priceLabel.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.binding.setItem(savingsCard)
        // Applies the binding now instead of on the next frame, so a recycled row shows its new
        // values before it is drawn.
        holder.binding.executePendingBindings()
    }


    // Matches by href, not identity, and returns the first index whose href equals the drop's. A
    // null drop or no match gives -1. Each element is cast to PriceDrop.
    override fun getPosition(drop: PriceDrop?): Int {
        var position = -1

        for (index in 0..items.size - 1) {
            if (drop != null && (items.get(index) as PriceDrop).href == drop.href) {
                position = index
                break
            }
        }

        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewRes = R.layout.price_drop_list_item
        val itemView = LayoutInflater.from(parent.context).inflate(viewRes, parent, false)

        // Set the view to the ViewHolder
        return PriceDropViewHolder(itemView)
    }

    class PriceDropViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The inflated layout must be a data-binding layout; the !! throws if bind returns null.
         */
        val binding: SavingsCardBinding = DataBindingUtil.bind<SavingsCardBinding>(v)!!
        /**
         * Set in onBindViewHolder and changed in place by the status menu.
         */
        var priceDrop: PriceDrop? = null
    }
}
