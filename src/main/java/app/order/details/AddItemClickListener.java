/*
 * Opens the add-item screen for one row's item wrapper when the row is clicked, and starts it from
 * the add-order fragment.
 */
package app.order.details;

import android.content.Intent;
import android.view.View;

import com.welsavik.common.model.ItemWrapper;
import com.welsavik.ui.details.AddOrderFragment;

import app.auth.link.IntentFactory;

public class AddItemClickListener implements View.OnClickListener {
    public final AddOrderFragment fragment;
    public final ItemWrapperAdapter adapter;
    public final ItemWrapper wrapper;
    public AddItemClickListener(ItemWrapperAdapter adapter, AddOrderFragment fragment,
            ItemWrapper  wrapper) {
        this.adapter = adapter;
        this.fragment = fragment;
        this.wrapper = wrapper;
    }
    @Override
    public void onClick(View v) {
        Intent i = IntentFactory.createAddItemIntent(adapter.getContext(), wrapper);
        // Starting from the fragment rather than the activity sends the result to the fragment's
        // onActivityResult with request code 5.
        fragment.startActivityForResult(i, 5);
    }
}
