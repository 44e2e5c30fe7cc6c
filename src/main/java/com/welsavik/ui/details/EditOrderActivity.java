/*
 * Hosts an EditOrderFragment in a floating window and saves its edits when the done menu item is
 * pressed. The done handler reloads the order and its items from SliceDB, then parses total, tax
 * and shipping first, so a bad amount returns early before the order object is modified. It then
 * writes the merchant, purchase date, purchase type, amounts and order number onto the order and
 * splits the fragment's items into new and existing ones. It shows a progress dialog and passes
 * everything to the fragment's order controller. Finally it builds analytics properties and stores
 * them on the fragment's fields rather than sending them here.
 */
package com.welsavik.ui.details;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.dao.MerchantDao;
import app.dao.MerchantDao2;
import app.slice.order.OrderHelper;
import timber.log.Timber;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PurchaseType;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.ui.common.FloatingWindowActivity;

import java.util.ArrayList;
import java.util.Date;

public class EditOrderActivity extends FloatingWindowActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_simplepane2;
    }

    @Override
    public Fragment createFragment() {
        // The done handler casts this.fragment to EditOrderFragment, and that cast depends on this
        // method returning that type.
        return new EditOrderFragment();
    }

    @Override
    public boolean hasOptionsMenu() { return true; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // The add_edit menu must contain menu_done, the only item this activity handles itself.
        inflater.inflate(R.menu.add_edit, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_done:
                // These codes are passed to showErrorDialog to tell it which amount field failed
                // to parse.
                final int CHANGE_TOTAL = 1;
                final int CHANGE_TAX = 2;
                final int CHANGE_SHIPPPING = 3;

                // The handler reads the fragment's view and list fields directly, so the
                // fragment's views must exist when the menu item is pressed.
                final EditOrderFragment fragment = (EditOrderFragment) this.fragment;

                // The order object that contains the new values to save.
                Order order = SliceDB.orderDao.getOrder(fragment.orderId);
                // The order is reloaded from the database on every press, so the change flags
                // below compare the entered values with the stored ones, not with earlier unsaved
                // edits.
                order.setItems(SliceDB.itemDao.getItemsByOrderId(fragment.orderId,
                            SliceDB.categoryDao,
                            SliceDB.applicationDao.createDefaultQuery()));
                // First we need to validate all the user input before saving anything.
                // This is to ensure that when something is wrong, nothing will be saved.
                MerchantDao.MerchantMatch merchantMatch = null; // result of the merchant lookup
                // An empty merchant field skips the lookup and leaves merchantMatch null and
                // merchantChanged false, so the order's merchant stays as stored.
                String merchantName = fragment.merchantView.getText().toString().trim();
                boolean merchantChanged = false;
                if (!TextUtils.isEmpty(merchantName)) {
                    // The lookup table is tried first; only when it returns null is the Merchant
                    // table searched by normalized name.
                    merchantMatch = SliceDB.merchantLookupDao.findMerchant(merchantName);
                    if (merchantMatch == null) {
                        // try to get matched in Merchant table
                        MerchantDao2 merchantTable = SliceDB.merchantDao;
                        Merchant match = null;
                        try {
                            // When several rows share the normalized name, only the first row is
                            // read.
                            Cursor cursor = merchantTable.queryByNormalizedName(MerchantDao.normalizeName(merchantName));
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    match = merchantTable.readMerchant(cursor);
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            // A failed query is only printed, so it counts as no match and the
                            // name falls through to the editable-merchant path below.
                            e.printStackTrace();
                        }
                        if (match != null) {
                            merchantMatch = new MerchantDao.MerchantMatch(match.getKey() +"", false);
                        }
                    }
                    Merchant curMerchant = SliceDB.merchantDao.getMerchant(order.getMerchant().getKey());
                    // The merchant counts as changed only when the typed text differs from the
                    // name currently displayed for the order. A match whose name equals the
                    // displayed text therefore leaves the order's merchant reference untouched.
                    if (!merchantName.equals(OrderHelper.getMerchantName(fragment.getActivity(), order, curMerchant))) {
                        merchantChanged = true;
                    }
                }

                // A blank total field stores 0, and the same holds for tax and shipping below.
                int total = 0;
                if (!TextUtils.isEmpty(fragment.totalEdit.getText().toString().trim())) {
                    try {
                        total = Utilities.parseCurrencyStringInCents(fragment.totalEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        fragment.showErrorDialog(fragment.getString(R.string.error_order_total_invalid),
                                CHANGE_TOTAL, null);
                        // Returning true consumes the click and keeps the screen open; nothing has
                        // been written to the order yet.
                        return true;
                    }
                }

                String strTax = fragment.taxEdit.getText().toString().trim();
                int tax = 0;
                if (!TextUtils.isEmpty(strTax)) {
                    try {
                        tax = Utilities.parseCurrencyStringInCents(strTax);
                    } catch (NumberFormatException e) {
                        fragment.showErrorDialog(fragment.getString(R.string.error_order_tax_invalid),
                                CHANGE_TAX,
                                null);
                        return true;
                    }
                }

                String strShipping = fragment.shippingEdit.getText().toString().trim();
                int shipping = 0;
                if (!TextUtils.isEmpty(strShipping)) {
                    try {
                        shipping = Utilities.parseCurrencyStringInCents(strShipping);
                    } catch (NumberFormatException e) {
                        fragment.showErrorDialog(fragment.getString(R.string.error_shipping_invalid),
                                CHANGE_SHIPPPING,
                                null);
                        return true;
                    }
                }
                // A matched merchant replaces the order's merchant only when the name changed; the
                // new reference is "/" plus the id, so an id of 42 gives "/42".
                if (merchantMatch != null) {
                    if (merchantChanged == true) {
                        Merchant merchant = new Merchant();
                        merchant.setHref("/" + merchantMatch.merchantId);
                        order.setMerchant(merchant);
                    }
                }
                else {
                    // This branch runs both when nothing matched and when the field was empty.
                    Timber.tag("EditOrderFragment").v("save merchant, null merchantIdType " + merchantName);

                    String unsupported = SliceApplication.instance.getString(R.string.unsupported_merchant);

                    // Make it editable and it will be used as a display name.
                    if (!TextUtils.isEmpty(merchantName) && !unsupported.equals(merchantName)) {
                        Merchant merchant = new Merchant();
                        merchant.setName(merchantName);
                        merchant.setEditable(true);
                        merchant.setHref("/0");
                        order.setMerchant(merchant);
                        Timber.tag("EditOrderFragment").v("save merchant, create new merchant");
                    }
                }

                // If the entered date does not parse to a non-null Date, the stored order date is
                // kept and no change is recorded.
                Date enteredPurchaseDate = DateUtils.parseLongDate(fragment.getActivity(),
                        fragment.purchaseDateView.getText().toString());
                boolean purchaseDateChanged = false;
                if (enteredPurchaseDate != null) {
                    // The date is compared in its formatted string form, so re-entering the same
                    // date leaves purchaseDateChanged false.
                    String enteredStrPurchaseDate = DateUtils.format(enteredPurchaseDate);
                    if (!enteredStrPurchaseDate.equals(order.getOrderDate())) {
                        purchaseDateChanged = true;
                    }
                    order.setOrderDate(enteredStrPurchaseDate);
                }

                // The spinner's label is mapped back to a purchase type record, and its key
                // becomes the "/key" reference set on the order.
                PurchaseType purchaseType2 = SliceDB.purchaseTypeDao.findByName(
                        fragment.purchaseTypeSpinner.getSelectedItem().toString()
                        );
                Order.PurchaseType purchase = new Order.PurchaseType("/" + purchaseType2.getKey());

                boolean purchaseTypeChanged = false;

                // An order with no stored purchase type always counts as changed.
                if ((order.getPurchaseType() == null) || (purchase.getKey() != order.getPurchaseType().getKey())) {
                    purchaseTypeChanged = true;
                }

                order.setPurchaseType(purchase);

                boolean totalChanged = false;
                // A null stored total counts as a change. For example, with a stored total of 500
                // and a blank field, total is 0, totalChanged is true and 0 is written.
                if (order.getOrderTotal() == null || total != order.getOrderTotal()) {
                    totalChanged = true;
                }
                order.setOrderTotal(total);

                boolean taxChanged = false;
                if (order.getOrderTax() == null || tax != order.getOrderTax()) {
                    taxChanged = true;
                }
                order.setOrderTax(tax);

                boolean shippingChanged = false;
                if (order.getShippingCost() == null || shipping != order.getShippingCost()) {
                    shippingChanged = true;
                }
                order.setShippingCost(shipping);

                String strOrderNumber = fragment.orderNumberEdit.getText().toString().trim();
                boolean orderNumberChanged = false;
                // A blank order number never counts as a change, yet the empty string is still
                // written to the order.
                if (!TextUtils.isEmpty(strOrderNumber) && !strOrderNumber.equals(order.getOrderNumber())) {
                    orderNumberChanged = true;
                }

                order.setOrderNumber(strOrderNumber);

                // Split items into newly added ones and existing ones
                ArrayList<ItemWrapper> newShipmentItems = new ArrayList<ItemWrapper>();
                ArrayList<ItemWrapper> curShipmentItems = new ArrayList<ItemWrapper>();
                for (int i = 0; i < fragment.items.size(); i++) {
                    ItemWrapper wrapper = fragment.items.get(i);
                    if (wrapper.isNewItem()) {
                        newShipmentItems.add(wrapper);
                    } else {
                        curShipmentItems.add(wrapper);
                    }
                }

                UIHelper.hideKeyboard(fragment.getActivity(), fragment.orderNumberEdit.getWindowToken());
                Bundle args = new Bundle();
                args.putString("key_message",
                        fragment.getString(R.string.dialog_saving));
                // The progress dialog is shown before the update request is handed off.
                DialogFragmentManager.showDialogFragment(fragment.getActivity(),
                        DialogFragmentManager.DialogType.PROGRESS,
                        args);

                {
                    ArrayList<UpdateOrderJob.ItemShipmentPair> newShipmentItemPairs =
                            new ArrayList<UpdateOrderJob.ItemShipmentPair>();
                    for (ItemWrapper wrapper : newShipmentItems) {
                        // New items always pass false as the third flag, while existing items pass
                        // their own isNewItemWithShipment value.
                        newShipmentItemPairs.add(new UpdateOrderJob.ItemShipmentPair(wrapper.getItem(), wrapper.getShipment(), false));
                    }
                    ArrayList<UpdateOrderJob.ItemShipmentPair> curShipmentItemPairs =
                            new ArrayList<UpdateOrderJob.ItemShipmentPair>();
                    for (ItemWrapper wrapper : curShipmentItems) {
                        curShipmentItemPairs.add(new UpdateOrderJob.ItemShipmentPair(wrapper.getItem(), wrapper.getShipment(), wrapper.isNewItemWithShipment()));
                    }

                    ArrayList<Item> otherItems = new ArrayList<Item>();
                    // The fragment's original items are passed separately as otherItems, alongside
                    // the edited lists.
                    for (ItemWrapper wrapper : fragment.originalItems) {
                        otherItems.add(wrapper.getItem());
                    }

                    // The order, with all fields applied above, is handed to the fragment's
                    // controller together with the three item lists.
                    fragment.orderController.updateOrder(order, newShipmentItemPairs, curShipmentItemPairs, otherItems);
                }

                AmplitudeHelper.EventProperties editEvent = new AmplitudeHelper.EventProperties();
                editEvent.set("Type", "Order");

                fragment.editEvent = editEvent;

                // Changed field names are joined with "/" in a fixed order: merchant, date, total,
                // shipping, tax, type, then number. For example, a changed merchant and tax gives
                // Merchant first, then Tax.
                String changed = "";
                if (merchantChanged) {
                    changed = StringUtils.concat(changed, "Merchant", "/");
                }
                if (purchaseDateChanged) {
                    changed = StringUtils.concat(changed, "Purchase Date", "/");
                }
                if (totalChanged) {
                    changed = StringUtils.concat(changed, "Order Total", "/");
                }
                if (shippingChanged) {
                    changed = StringUtils.concat(changed, "Shipping", "/");
                }
                if (taxChanged) {
                    changed = StringUtils.concat(changed, "Tax", "/");
                }
                if (purchaseTypeChanged) {
                    changed = StringUtils.concat(changed, "Type", "/");
                }
                if (orderNumberChanged) {
                    changed = StringUtils.concat(changed, "Order Number", "/");
                }
                // When no order field changed, "NA" is recorded rather than an empty value.
                if ("".equals(changed)) {
                    changed = "NA";
                }
                fragment.editEvent.set("Field Changed", changed);

                // Each press replaces any event lists left on the fragment by an earlier press.
                fragment.itemAddedEvents = new ArrayList<>();

                for (int i = 0; i < newShipmentItems.size(); i++) {
                    Item addedItem = newShipmentItems.get(i).getItem();

                    AmplitudeHelper.EventProperties event = new AmplitudeHelper.EventProperties();
                    event.set("Name", addedItem.getDescription());
                    event.set("Quantity", addedItem.getQuantity());
                    event.set("Price", addedItem.getPrice());
                    // Each added item's category is dereferenced for its name, so added items are
                    // expected to carry a category.
                    event.set("Category", addedItem.getCategory().getName());

                    fragment.itemAddedEvents.add(event);
                }

                fragment.itemEditEvents = new ArrayList<>();

                for (int i = 0; i < curShipmentItems.size(); i++) {
                    ItemWrapper wrapper = curShipmentItems.get(i);
                    AmplitudeHelper.EventProperties event = new AmplitudeHelper.EventProperties();
                    event.set("Type", "Item");

                    // Existing items report the fields and image flag their wrapper recorded,
                    // whether or not anything on them changed.
                    event.set("Field Changed", wrapper.getChangeFields());
                    event.set("Image Changed", wrapper.isImageChanged());

                    fragment.itemEditEvents.add(event);
                }

                return true;
            default:
                // Any other menu item, such as home or back, is left to the base activity.
                return super.onOptionsItemSelected(item);
        }
    }
}
