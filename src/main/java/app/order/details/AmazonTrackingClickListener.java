/*
 * On click, finds the email of the mailbox that owns the fragment's order, then opens the screen
 * built by createLinkAmazonIntent with that email and a fixed page source.
 */
package app.order.details;

import android.os.Bundle;
import android.view.View;

import app.auth.link.IntentFactory;

import com.welsavik.common.model.Mailbox;
import com.welsavik.ui.details.ShipmentDetailsFragment;

public class AmazonTrackingClickListener implements View.OnClickListener {
    public final ShipmentDetailsFragment fragment;

    public AmazonTrackingClickListener(ShipmentDetailsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Stays empty when the order has no mailbox or no listed mailbox has a matching key; when
        // several match, the last one wins.
        String email = "";
        for (Mailbox m : fragment.database.mailboxDao.getMailboxes(true)) {
            // Logs every mailbox key beside the order's mailbox key, or null when the order has
            // none.
            timber.log.Timber.tag("ShipmentDetailsFragment").v("showAmazonTrackingDialog , mOrder.getMailbox().getKey() " + (fragment.order.getMailbox() != null ? fragment.order.getMailbox().getKey() : null) + ", " + m.getKey());
            if (fragment.order.getMailbox() != null && fragment.order.getMailbox().getKey() == m.getKey()) {
                email = m.getEmail();
            }
        }

        timber.log.Timber.tag("ShipmentDetailsFragment").v("showAmazonTrackingDialog , email " + email);
        Bundle args = new Bundle();
        args.putString("key_email", email);
        args.putString("key_page_source", "Shipment");
        fragment.startActivity(IntentFactory.createLinkAmazonIntent(fragment.getContext(),  args));
    }
}
