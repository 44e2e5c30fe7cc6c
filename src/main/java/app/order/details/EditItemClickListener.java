/*
 * Click listener for an item row in the edit-order list: it starts the add-item screen for the
 * row's wrapper through the edit fragment, so the result comes back to that fragment.
 */
package app.order.details;

import android.view.View;

import app.auth.link.IntentFactory;

import com.welsavik.common.model.ItemWrapper;
import com.welsavik.ui.details.EditOrderFragment;

public class EditItemClickListener implements View.OnClickListener {
    public final EditOrderItemsAdapter adapter;
    public final EditOrderFragment fragment;
    public final ItemWrapper wrapper;

    public EditItemClickListener(EditOrderItemsAdapter adapter, EditOrderFragment fragment, ItemWrapper wrapper) {
        this.adapter = adapter;
        this.fragment = fragment;
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(View v) {
        // Request code 5 is the code the fragment receives with this result in onActivityResult.
        fragment.startActivityForResult(IntentFactory.createAddItemIntent(adapter.getContext(), wrapper), 5);
    }
}
