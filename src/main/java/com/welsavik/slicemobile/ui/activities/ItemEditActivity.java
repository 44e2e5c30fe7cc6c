/*
 * Shows and edits one item of an order on top of DetailEditActivity. onCreate resolves three
 * things from the intent extras before super.onCreate runs: the order by key_order_id, `account`
 * from the order's items by key_item_id, and `currentItem` from the order's packages by that
 * item's package id. After super.onCreate it looks up the header views and fills in the price,
 * description and image click handler. loadData fills the merchant line and enables the list and
 * buttons only when both the order and the item resolved. buildItems gives the list exactly one
 * holder wrapping that item.
 */
package com.welsavik.slicemobile.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.CachedImage;
import com.welsavik.slicemobile.ui.views.RemoteImageView;
import com.welsavik.slicemobile.utils.DayCounter;
import com.welsavik.slicemobile.utils.StateListener;
import com.welsavik.slicemobile.utils.TimeUtils;

import java.util.ArrayList;

/**
 * DetailEditActivity for items
 * 
 */
public class ItemEditActivity extends DetailEditActivity implements StateListener {
    private TextView itemDescriptionView;
    private TextView priceView;

    private RemoteImageView itemImageView;
    private ImageView editImageView;

    @Override
    protected final void loadData() {
        // If either the order or the item is missing, the screen shows a not-available message,
        // hides the list and disables both save and cancel.
        if (order == null || account == null) {
            this.merchantNameView.setText(getString(R.string.items_detail_item_not_available));
            this.listView.setVisibility(View.GONE);
            this.saveButton.setEnabled(false);
            this.cancelButton.setEnabled(false);
        } else {
            if (order.getMerchant() != null) {
                this.merchantNameView.setText(order.getMerchant().getName());
            } else if (order.getOrigin() == 2) {
                this.merchantNameView.setText(DayCounter.getMerchantText(account, currentItem, true));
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
    protected final void onAccountReady() {
	// The image is requested only when onCreate resolved both the order and the item. It uses the
	// item's URL, key and source, with no_image_large as the fallback drawable.
	if (order != null && account != null) {
	    itemImageView.loadImageForItem(account.getImageUrl(), R.drawable.no_image_large, account.getImageKey(), account.getImageSource(), true);
	}
    }

    @Override
    protected final ArrayList<ItemHolder> buildItems() {
        // The list always holds a single holder whose account list has one element: the same item
        // the holder wraps.
        ArrayList<ItemHolder> holders = new ArrayList<ItemHolder>();

        ItemHolder<CachedImage> item = new ItemHolder<CachedImage>();
        item.setItem(account);
        item.setFlagged(currentItem.isFlagged());
        holders.add(item);

        ArrayList<CachedImage> accountHolder = new ArrayList<CachedImage>();
        accountHolder.add(account);

        item.setAccounts(accountHolder);
        item.setFlagged(order.isFlagged());

        return holders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.item_edit_fragment);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Order, item and package are resolved from the extras before super.onCreate. Without
            // extras, or if they cannot be resolved, they stay unset.
            order = SliceApplication.dataStore.getOrderStore().getOrder(bundle.getString("key_order_id"));
            if (order != null) {
                account = order.getItems().get(bundle.getString("key_item_id"));
                if (account != null) {
                    currentItem = order.getPackages().get(account.getPackageId());
                }
            }
        }

        // The header layout is chosen before super.onCreate, and headerView is read only after it.
        headerLayoutId = R.layout.item_edit_list_header;
        super.onCreate(savedInstanceState);

        itemDescriptionView = (TextView) headerView.findViewById(R.id.textItemDescription);
        priceView = (TextView) findViewById(R.id.priceTextView);
        // The price is shown only when the item resolved; its text is a dollar sign followed by
        // the value from TimeUtils.formatPrice.
        if (account != null) {
            priceView.setText("$" + TimeUtils.formatPrice(account.getPrice()));
        }
        itemImageView = (RemoteImageView) headerView.findViewById(R.id.itemImage);
        itemImageView.setOnClickListener(new ItemImageClickListener(this));
        editImageView = (ImageView) headerView.findViewById(R.id.imageEdit);
        // A flagged order shows the no-item text even when the item resolved. Otherwise the item's
        // own description is used, and with neither, the view keeps the text from its layout.
        if (order != null && order.isFlagged()) {
            itemDescriptionView.setText(TimeUtils.getString(R.string.update_text_no_item));
        } else if (account != null) {
            itemDescriptionView.setText(account.getDescription());
        }
    }
}
