/*
 * Opens the link screen built by IntentFactory.createLinkAmazonIntent from order details. The
 * extras carry the email of the mailbox the order came from and "Order" as the page source. The
 * email is found by scanning the mailboxes from SliceDB for a key match.
 */
package app.order.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.auth.link.IntentFactory;

import com.welsavik.common.model.Mailbox;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.details.OrderDetailsFragment;

public class ComposeEmailClickListener implements View.OnClickListener {
    public final OrderDetailsFragment fragment;

    public ComposeEmailClickListener(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Stays empty when the order has no mailbox or no listed mailbox matches its key; if
        // several match, the last one in the list wins.
        String email = "";
        for (Mailbox mailbox : SliceDB.mailboxDao.getMailboxes(true)) {
            if (fragment.order.getMailbox() != null && fragment.order.getMailbox().getKey() == mailbox.getKey())
                email = mailbox.getEmail();
        }

        Context context = fragment.getContext();

        Bundle extras = new Bundle();
        extras.putString("key_email", email);
        extras.putString("key_page_source", "Order");

        Intent intent = IntentFactory.createLinkAmazonIntent(context, extras);
        context.startActivity(intent);
    }
   
}
