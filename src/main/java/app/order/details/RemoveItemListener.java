/*
 * Removes one item from the add-order fragment's list when its delete button is tapped, then
 * rebuilds the displayed rows and hides the item section if none remain.
 */
package app.order.details;

import android.view.View;

import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.ui.details.AddOrderFragment;

import java.util.Objects;

public class RemoveItemListener implements View.OnClickListener {

    public final AddOrderFragment fragment;
    public final ItemWrapper wrapper;

    public RemoveItemListener(ItemWrapperAdapter adapter, AddOrderFragment fragment,
            ItemWrapper wrapper) {
        this.fragment = fragment;
        this.wrapper = wrapper;
    }


    @Override
    public void onClick(View v) {
        // Matches on item key with Objects.equals, so two null keys count as equal; the loop
        // breaks after the first match, so only that entry is removed.
        for (int i = 0; i < this.fragment.items.size(); i++) {
            if (Objects.equals(this.fragment.items.get(i).getItem().getKey(), wrapper.getItem().getKey())) {
                this.fragment.items.remove(i);
                break;
            }
        }
        // redraw the checklist
        this.fragment.displayItems.clear();
        // displayItems is rebuilt from items, then the list view's height is recomputed to fit its
        // new row count.
        this.fragment.displayItems.addAll(this.fragment.buildDisplayList());
        this.fragment.itemAdapter.notifyDataSetChanged();
        UIHelper.setListViewHeightBasedOnChildren(this.fragment.itemListView);

        if (this.fragment.items.size() > 0) {
            this.fragment.itemsContainer.setVisibility(View.VISIBLE);
        } else {
            this.fragment.itemsContainer.setVisibility(View.GONE);
        }
    }
}
