package app.pricedrop

import android.view.View

/**
 * Click on an Amazon placeholder row: index 0 is the row itself, 1 its link button. Both open the
 * Amazon link screen.
 */
internal class AmazonClickListener(private val index: Int, private val adapter: ItemListAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        ItemListAdapter.startItemActivity(adapter)
    }
}
