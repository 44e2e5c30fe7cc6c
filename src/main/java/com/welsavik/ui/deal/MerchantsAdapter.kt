/*
 * Feeds the horizontal merchant strip: one row per Merchant shows its name with either a favicon
 * or a special icon, and one merchant is highlighted as selected. The selection is stored as a
 * merchant name rather than a position, so it stays on the same merchant when the list changes. A
 * click on a row goes through setSelectedItem, which records the name, rebinds every row so the
 * highlight moves, and posts a SelectedMerchantEvent on the EventBus.
 */
package com.welsavik.ui.deal

import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.MerchantBinding
import app.deals.ImageLoader

import com.welsavik.R
import com.welsavik.common.model.Merchant
import com.welsavik.common.ui.widget.ArrayRecyclerViewAdapter
import com.squareup.picasso.Picasso

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class MerchantsAdapter @Inject constructor(context: AppCompatActivity,
                                           private val picasso: Picasso,
                                           private val eventBus: EventBus
)
    : ArrayRecyclerViewAdapter<RecyclerView.ViewHolder, Merchant>(context) {
    /**
     * Starts as the all-merchants label, so a merchant with that name is highlighted before any
     * click; with no such name, row 0 is.
     */
    var selectedMerchantName: String = context.getString(R.string.deals_all_merchants)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.deals_merchant, parent, false)
        return MerchantViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MerchantViewHolder).bindObject(getItem(position) as Merchant, position)
    }

    /**
     * Carries the clicked position so that EventBus subscribers can tell which row was chosen.
     */
    inner class SelectedMerchantEvent(merchant: Merchant, val position: Int)

    inner class MerchantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val binding: MerchantBinding = DataBindingUtil.bind<MerchantBinding>(itemView)!!

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is -1 while the row has no position in the adapter, and
            // setSelectedItem ignores that value.
            this@MerchantsAdapter.setSelectedItem(adapterPosition)
        }

        fun bindObject(merchant: Merchant, position: Int) {
            var iconUrl: String? = merchant.faviconUrl
            // With no favicon URL, the code appends /favicon.ico to the merchant's websiteUrl;
            // when both are empty, iconUrl stays empty.
            if (TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(merchant.websiteUrl)) {
                iconUrl = "${merchant.websiteUrl!!}/favicon.ico"
            }
            val item = ImageLoader(merchant.name, iconUrl, picasso)
            binding.setItem(item)
            // Key 0 marks the entry that shows the all-merchants icon instead of the loaded icon.
            if (merchant.key == 0L) {
                binding.icon.visibility = View.GONE
                binding.allMerchantIcon.visibility = View.VISIBLE
            } else {
                binding.allMerchantIcon.visibility = View.GONE
                binding.icon.visibility = View.VISIBLE
            }
            // First merchant with the selected name; falls back to the first position
            var selectedPosition = 0
            // The full scan runs for each bound row, so rebinding n rows does up to n×n name
            // comparisons.
            for (i in 0 until getItemCount()) {
                if ((getItem(i) as Merchant).name == selectedMerchantName) {
                    selectedPosition = i
                    break
                }
            }
            val isSelected = selectedPosition == position
            binding.container.isSelected = isSelected
            binding.title.setTypeface(if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
            // Applies the new item and visibility changes now instead of on the next frame, so the
            // row never shows a previous merchant.
            binding.executePendingBindings()
        }

    }

    fun setSelectedItem(position: Int) {
        Timber.tag(MerchantsAdapter::class.java.simpleName).v("setSelectedItem, position $position")
        // Out-of-range positions, including -1, are ignored, with no name change, rebind or event.
        if (position < getItemCount() && position > -1) {
            val item = getItem(position) as Merchant
            // A null merchant name throws here, before any state changes.
            selectedMerchantName = item.name!!
            // Every row rebinds, since both the old and the new highlighted rows must update and
            // each row finds the selection by name.
            notifyDataSetChanged()
            eventBus.post(SelectedMerchantEvent(item, position))
        }
    }

}
