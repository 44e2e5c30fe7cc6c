/*
 * On any click of the banner, starts the activity built by IntentFactory.createLinkAmazonIntent
 * with empty extras, using the adapter's context.
 */
package app.pricedrop

import android.view.View
import app.auth.link.IntentFactory

/**
 * Handles clicks for the banner
 */
class BannerClickListener(private val adapter: ItemListAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.context.startActivity(IntentFactory.createLinkAmazonIntent(adapter.context, android.os.Bundle()))
    }
}
