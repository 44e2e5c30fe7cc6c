/*
 * Shows a popup menu from a price drop card's badge that lets the user change the drop's status or
 * delete it. Which items show, and the title of the "active" entry, depend on the current status,
 * so only moves from that status are offered. A chosen status is written onto holder.priceDrop and
 * saved through PriceDropActions with the adapter's database and ItemController. The card is then
 * rebound with adapter.bindItem. Delete instead flags the drop, upserts it in the price drop
 * table, and posts an UpdatedPriceDropUIEvent with ChangeType.DELETE on the event bus.
 */
package app.pricedrop

import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.welsavik.R
import com.welsavik.common.model.PriceDrop
import com.welsavik.common.utils.DateUtils
import com.welsavik.database.SliceDB
import com.welsavik.ui.event.ChangeType
import com.welsavik.ui.event.UpdatedPriceDropUIEvent

internal class PriceDropMenuListener(private val adapter: PriceDropAdapter, private val priceDrop: PriceDrop, private val holder: PriceDropAdapter.PriceDropViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {

        // The menu is built on every tap, so its visibility always reflects the status at that
        // moment.
        val popup = PopupMenu(adapter.context, view)
        popup.inflate(R.menu.price_drop_details)
        val menu = popup.menu

        val itemMarkActive = menu.findItem(R.id.active)
        val itemMarkReceived = menu.findItem(R.id.received)
        val itemMarkExpired = menu.findItem(R.id.expired)
        val itemMarkInvalid = menu.findItem(R.id.invalid)
        val itemMarkRequested = menu.findItem(R.id.requested)

        // Set menu item visibility based on current status
        val status = priceDrop.status
        // Visibility comes from the priceDrop captured when the listener was made. A status not
        // listed below leaves every item as the menu resource defines it, and the delete item is
        // never changed here. In each non-active state, the "active" entry acts as the undo and is
        // retitled to not received, valid, not requested or not expired.
        if (status == PriceDrop.Status.RECEIVED) {
            itemMarkActive.isVisible = true
            itemMarkActive.title = adapter.context.getString(R.string.action_not_received)
            itemMarkExpired.isVisible = false
            itemMarkReceived.isVisible = false
            itemMarkInvalid.isVisible = false
            itemMarkRequested.isVisible = false
        } else if (status == PriceDrop.Status.INVALID) {
            itemMarkActive.isVisible = true
            itemMarkActive.title = adapter.context.getString(R.string.action_valid)
            itemMarkExpired.isVisible = false
            itemMarkInvalid.isVisible = false
            itemMarkReceived.isVisible = false
            itemMarkRequested.isVisible = false
        } else if (status == PriceDrop.Status.REQUESTED || status == PriceDrop.Status.USER_REQUESTED) {
            itemMarkActive.isVisible = true
            itemMarkActive.title = adapter.context.getString(R.string.action_not_requested)
            itemMarkExpired.isVisible = false
            itemMarkInvalid.isVisible = true
            itemMarkReceived.isVisible = true
            itemMarkRequested.isVisible = false
        } else if (status == PriceDrop.Status.ACTIVE) {
            // An active drop can move to any other state, but not to active itself.
            itemMarkActive.isVisible = false
            itemMarkExpired.isVisible = true
            itemMarkInvalid.isVisible = true
            itemMarkReceived.isVisible = true
            itemMarkRequested.isVisible = true
        } else if (status == PriceDrop.Status.EXPIRED) {
            itemMarkActive.isVisible = true
            itemMarkActive.title = adapter.context.getString(R.string.action_not_expired)
            itemMarkExpired.isVisible = false
            itemMarkInvalid.isVisible = false
            itemMarkReceived.isVisible = false
            itemMarkRequested.isVisible = false
        }

        // Actions change holder.priceDrop, the same object bindItem reads; without the rebind that
        // follows each one, the row would keep showing the old status.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.active -> {
                    PriceDropActions.markActive(holder.priceDrop!!, adapter.db, adapter.itemController)
                    adapter.bindItem(holder)
                }
                R.id.received -> {
                    PriceDropActions.markReceived(holder.priceDrop, adapter.db, adapter.itemController, adapter.amplitudeHelper, adapter.context)
                    adapter.bindItem(holder)
                }
                R.id.invalid -> {
                    // A fixed reason is stored with the invalid status before saving.
                    holder.priceDrop!!.status = PriceDrop.Status.INVALID
                    holder.priceDrop!!.invalidReason = "User Marked"
                    PriceDropActions.updateStatus(holder.priceDrop!!, adapter.db, adapter.itemController)
                    adapter.bindItem(holder)
                }
                R.id.expired -> {
                    // The expiry date is set to today before the status is saved.
                    holder.priceDrop!!.status = PriceDrop.Status.EXPIRED
                    holder.priceDrop!!.expiryDate = DateUtils.getToday()
                    PriceDropActions.updateStatus(holder.priceDrop!!, adapter.db, adapter.itemController)
                    adapter.bindItem(holder)
                }
                R.id.requested -> {

                    // The requester is recorded as the user, with today's date as the request
                    // date.
                    holder.priceDrop!!.status = PriceDrop.Status.REQUESTED
                    holder.priceDrop!!.requestedDate = DateUtils.getToday()
                    holder.priceDrop!!.requester = "USER"
                    PriceDropActions.updateStatus(holder.priceDrop!!, adapter.db, adapter.itemController)
                    adapter.bindItem(holder)
                }
                R.id.delete -> {

                    // Flag as deleted and store it
                    val deletedDrop = holder.priceDrop!!
                    // This is a soft delete: the record stays in the table with its deleted flag
                    // set, upserted under its href.
                    deletedDrop.setDeleted(true)
                    val table = SliceDB.itemPriceDropDao
                    table.upsert(deletedDrop.href, table.toContentValues(deletedDrop))
                    // The card is not rebound here; only the event is posted.
                    adapter.eventBus.post(UpdatedPriceDropUIEvent(holder.priceDrop, ChangeType.DELETE))

                }
            }
            // Returning true marks every click as handled, including ids not listed above.
            true
        }

        popup.show()
    }

}
