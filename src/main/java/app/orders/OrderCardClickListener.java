package app.orders;

import android.os.Bundle;
import android.view.View;

import app.auth.link.IntentFactory;

/**
 * Starts the activity built by IntentFactory.createLinkAmazonIntent. It passes a bundle whose
 * key_page_source is "Order Card".
 */
public class OrderCardClickListener implements View.OnClickListener {
    public final OrdersAdapter host;

    public OrderCardClickListener(OrdersAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        OrdersAdapter outerClass = host;

        Bundle bundle = new Bundle();
        bundle.putString("key_page_source", "Order Card");
        outerClass.getContext().startActivity(IntentFactory.createLinkAmazonIntent(outerClass.getContext(), bundle));
    }
}
