/*
 * Click handler for a purchase row that starts the account-linking activity built by
 * IntentFactory, tagging the request with the page source Item Cell in its extras bundle.
 */
package app.purchases;

import android.os.Bundle;
import android.view.View;

import app.auth.link.IntentFactory;

public class ItemCellClickListener implements View.OnClickListener{
    public final PurchasesAdapter adapter;

    public ItemCellClickListener(final PurchasesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Bundle info = new Bundle();
        info.putString("key_page_source", "Item Cell");
        adapter.getContext().startActivity(IntentFactory.createLinkAmazonIntent(adapter.getContext(), info));
    }
}
