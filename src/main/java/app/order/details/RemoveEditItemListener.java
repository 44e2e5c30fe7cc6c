package app.order.details;

import android.view.View;

import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.details.EditOrderFragment;

import java.util.Objects;

public class RemoveEditItemListener implements View.OnClickListener {
    public final EditOrderFragment fragment;
    public final ItemWrapper wrapper;
    public RemoveEditItemListener(EditOrderItemsAdapter adapter, EditOrderFragment fragment,
            ItemWrapper wrapper) {
        this.fragment = fragment;
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(View v) {
        // Only the first item with a matching key is removed. Objects.equals also treats two null
        // keys as a match.
        for (int i = 0; i < fragment.items.size(); i++) {
            if (Objects.equals(fragment.items.get(i).getItem().getKey(), wrapper.getItem().getKey())) {
                fragment.items.remove(i);
                break;
            }
        }
        // add to the originalItems if it's not a new item
        if (!wrapper.isNewItem()) {
            // An existing item is added to originalItems at most once per key, so repeated removals
            // never duplicate it. A new item is just dropped.
            boolean found = false;
            for (int i = 0; i < fragment.originalItems.size(); i++)  {
                if (Objects.equals(fragment.originalItems.get(i).getItem().getKey(), wrapper.getItem().getKey())) {
                    // we have this item already so don't add it again
                    found = true;
                    break;
                }
            }
            if (!found) {
                fragment.originalItems.add(wrapper);
            }
        }

        // redraw the checklist
        fragment.displayItems.clear();
        // Items are regrouped by shipment into the display list before the adapter is notified.
        fragment.displayItems.addAll(fragment.groupItemsByShipment());
        fragment.adapter.notifyDataSetChanged();
        UIHelper.setListViewHeightBasedOnChildren(fragment.listView);

        // The items view hides once no item remains.
        if (fragment.items.size() > 0) {
            fragment.itemsView.setVisibility(View.VISIBLE);
        } else {
            fragment.itemsView.setVisibility(View.GONE);
        }
    }
}
