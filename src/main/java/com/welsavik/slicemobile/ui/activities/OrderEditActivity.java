/*
 * Edits a whole order on top of DetailEditActivity. loadData shows a not-available message and
 * disables the list and buttons when no order is set; otherwise it fills the merchant line and
 * refreshes the list. buildItems makes one holder for each package that lists at least one item
 * id. Each holder carries the package, its flag, and the order items those ids resolve to.
 * onCreate only sets the layout and header layout before super.onCreate.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.welsavik.R;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.utils.DayCounter;
import com.welsavik.slicemobile.utils.StateListener;

import java.util.ArrayList;

/**
 * DetailEditActivity for orders
 * 
 * 
 */
public class OrderEditActivity extends DetailEditActivity implements StateListener {
     @Override
    protected final void loadData() {
        if (order == null) {
            this.merchantNameView.setText(getString(R.string.orders_detail_order_not_available));
            this.listView.setVisibility(View.GONE);
            this.saveButton.setEnabled(false);
            this.cancelButton.setEnabled(false);
        } else {
            if (order.getMerchant() != null) {
                this.merchantNameView.setText(order.getMerchant().getName());
            } else if (order.getOrigin() == 2) {
                // For an origin-2 order with no merchant, the text is built from the first item
                // and the first package, in the maps' iteration order. The package is null when
                // the order has none.
                Object[] values = order.getItems().values().toArray();
                if (values.length > 0) {
                     OrderPackage item = order.getPackages().size() > 0 ? (OrderPackage) order.getPackages().values().toArray()[0] : null;
                    this.merchantNameView.setText(DayCounter.getMerchantText((CachedImage) values[0], item, true));
                } else {
                    this.merchantNameView.setText(getString(R.string.update_text_problematic_No_Merchant));
                }
            } else {
                this.merchantNameView.setText(getString(R.string.update_text_problematic_No_Merchant));
            }
            refreshList();
            this.listView.setVisibility(View.VISIBLE);
            this.saveButton.setEnabled(true);
            this.cancelButton.setEnabled(true);
        }
    }

    @Override
    protected final ArrayList<ItemHolder> buildItems() {
        ArrayList<ItemHolder> holders = new ArrayList<ItemHolder>();
        for (OrderPackage item : order.getPackages().values()) {
            // Packages with no item ids get no holder and do not appear in the list.
            if (item.getItemIds().size() > 0) {
                 ItemHolder<OrderPackage> itemHolder = new ItemHolder<OrderPackage>();
                itemHolder.setItem(item);
                itemHolder.setFlagged(item.isFlagged());
                holders.add(itemHolder);

                ArrayList<CachedImage> accountHolder = new ArrayList<CachedImage>();

                for (String accountId : item.getItemIds()) {
                     CachedImage account = order.getItems().get(accountId);
                    // Ids with no matching item in the order are skipped, so the account list can
                    // be shorter than the id list, or empty.
                    if (account != null) {
                        accountHolder.add(account);
                    }
                }
                itemHolder.setAccounts(accountHolder);
                // Keeps each package's own flag.
                itemHolder.setFlagged(item.isFlagged());
            }
        }
        return holders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_edit_fragment);
        headerLayoutId = R.layout.order_edit_list_header;
        super.onCreate(savedInstanceState);
    }
}
