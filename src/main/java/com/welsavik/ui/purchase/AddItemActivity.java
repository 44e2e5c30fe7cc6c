/*
 * Hosts the add/edit item form in a floating window and, when the done action is chosen, checks
 * the fragment's fields, copies them into the wrapped item, settles what happens to the item's
 * shipment and hands the wrapper back to the caller as the activity result. The done handler casts
 * the inherited `fragment` field to AddItemFragment and reads its public views and itemWrapper
 * directly. Checking stops at the first failing field and shows an error dialog whose request code
 * lets the fragment move focus back to a field. Edited fields are recorded as a "/"-separated list
 * so the receiver can tell what changed.
 */
package com.welsavik.ui.purchase;

import timber.log.Timber;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.slice.order.ShipmentHelper;
import app.gdpr.ConditionCheck;

import com.welsavik.R;
import com.welsavik.common.model.Category;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.FloatingWindowActivity;

public class AddItemActivity
        extends FloatingWindowActivity
        implements ConditionCheck
{

    @Override
    public int getLayoutResId() {
        return R.layout.activity_simplepane2;
    }

    @Override
    public Fragment createFragment() {
        return new AddItemFragment();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The add_edit menu supplies menu_done, which is handled below; returning true lets the
        // menu be shown.
        getMenuInflater().inflate(R.menu.add_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_done:
                // The cast holds only because createFragment always returns an AddItemFragment.
                AddItemFragment addItemFragment = (AddItemFragment) fragment;
                ItemWrapper itemWrapper = addItemFragment.itemWrapper;
                Item item2 = itemWrapper.getItem();
                // Checks run in the order name, price, quantity, tracking number; each failure
                // shows a dialog and leaves the activity open, and request code 1 makes the
                // fragment refocus the description field.
                if (TextUtils.isEmpty(addItemFragment.description.getText())) {
                    addItemFragment.showError(addItemFragment.getString(R.string.error_item_name_required), 1, null);
                } else if (TextUtils.isEmpty(addItemFragment.price.getText())) {
                    addItemFragment.showError(addItemFragment.getString(R.string.error_item_price_required), 2, null);
                } else {
                    // i marks a quantity change and z a price change; both stay unset when the
                    // entered value equals the stored one.
                    int i = 0;
                    boolean z = false;
                    try {
                        // The price is written to the item as soon as it parses, so the item is
                        // already modified if a later check fails and the activity stays open.
                        int i2 = Utilities.parseCurrencyStringInCents(addItemFragment.price.getText().toString());
                        if (item2.getPrice() == null || i2 != item2.getPrice().intValue()) {
                            z = true;
                        }
                        item2.setPrice(i2);
                    } catch (NumberFormatException e2) {
                        // Returning true consumes the menu event without finishing, so the user
                        // can correct the price.
                        addItemFragment.showError(addItemFragment.getString(R.string.error_item_price_invalid), 2, null);
                        return true;
                    }
                    if (TextUtils.isEmpty(addItemFragment.quantity.getText())) {
                        addItemFragment.showError(addItemFragment.getString(R.string.error_item_quantity_required), 3, null);
                    } else {
                        try {
                            // Zero and negative values are turned into a NumberFormatException so
                            // that, for example, "0", "-2" and "abc" all show the same
                            // invalid-quantity dialog.
                            int parseInt = Integer.parseInt(addItemFragment.quantity.getText().toString().trim());
                            if (parseInt <= 0) {
                                throw new NumberFormatException();
                            }
                            if (item2.getQuantity() == null || parseInt != item2.getQuantity().intValue()) {
                                i = 1;
                            }
                            item2.setQuantity(parseInt);
                        } catch (NumberFormatException e) {
                            addItemFragment.showError(addItemFragment.getString(R.string.error_item_quantity_invalid), 3, null);
                            return true;
                        }
                        // The name is passed through StringUtils.replaceTabNewline before
                        // comparing, so the change flag compares the stored form and not the raw
                        // text.
                        String replaceTabNewline = StringUtils.replaceTabNewline(addItemFragment.description.getText().toString());
                        boolean z2 = !replaceTabNewline.equals(item2.getDescription());
                        item2.setDescription(replaceTabNewline);
                        Category categoryByName = SliceDB.categoryDao.getCategoryByName(addItemFragment.category.getSelectedItem().toString());
                        // The category flag is set only when the lookup finds a category whose
                        // name differs from the stored one; a null lookup still clears the item's
                        // category on the next line.
                        boolean z3 = categoryByName != null && (item2.getCategory() == null || !categoryByName.getName().equals(item2.getCategory().getName()));
                        item2.setCategory(categoryByName);
                        // Position 0 of the status spinner drops the shipment; any other position
                        // needs a tracking number and yields a shipment.
                        int selectedItemPosition = addItemFragment.shipmentStatus.getSelectedItemPosition();
                        Shipment shipment = itemWrapper.getShipment();
                        // The flag is reset on every save; only the branch for a shipment shared
                        // by several items sets it back to true.
                        itemWrapper.setNewItemWithShipment(false);
                        if (selectedItemPosition > 0) {
                            // A blank tracking number stops the save; this dialog shares request
                            // code 3 with the quantity errors.
                            if (TextUtils.isEmpty(addItemFragment.trackingNumber.getText().toString().trim())) {
                                addItemFragment.showError(addItemFragment.getString(R.string.error_tracking_number_required), 3, null);
                                return true;
                            } else if (shipment == null) {
                                shipment = addItemFragment.createShipment();
                                itemWrapper.setShipment(shipment);
                                Timber.tag("AddItemFragment").v("save item, create new shipment");
                            } else if (shipment.getKey() == 0) {
                                shipment = addItemFragment.createShipment();
                                itemWrapper.setShipment(shipment);
                                Timber.tag("AddItemFragment").v("save item, update shipment with key 0");
                            } else if (SliceDB.shipmentItemDao.getItemsByShipmentId(shipment.getKey(), SliceDB.itemDao, SliceDB.categoryDao, SliceDB.orderDao, SliceDB.applicationDao.createDefaultQuery()).size() > 1) {
                                shipment = addItemFragment.createShipment();
                                itemWrapper.setNewItemWithShipment(true);
                                itemWrapper.setShipment(shipment);
                                Timber.tag("AddItemFragment").v("save item, create new shipment for item in multi-item shipment " + item2.getKey());
                            } else {
                                // With a sole-item shipment, an unchanged form (per
                                // ShipmentHelper.isSameShipment) sets the wrapper's shipment to
                                // null; otherwise tracking number, status and shipper are copied
                                // into the existing object so it keeps its key, while its received
                                // date is not copied.
                                Shipment createShipment = addItemFragment.createShipment();
                                if (ShipmentHelper.isSameShipment(shipment, createShipment)) {
                                    itemWrapper.setShipment(null);
                                    Timber.tag("AddItemFragment").v("save item, null shipment");
                                } else {
                                    shipment.setTrackingNumber(createShipment.getTrackingNumber());
                                    shipment.setStatus(createShipment.getStatus());
                                    shipment.setShipper(createShipment.getShipper());
                                    Timber.tag("AddItemFragment").v("save item, update existing shipment");
                                }
                            }
                        } else {
                            itemWrapper.setShipment(null);
                        }
                        // Flags are appended in the fixed order Name, Price, Quantity, Category
                        // with "/" passed as separator; for example, a name and price edit calls
                        // concat with "Name" and then "Price".
                        String str2 = "";
                        if (z2) {
                            str2 = StringUtils.concat(str2, "Name", "/");
                        }
                        if (z) {
                            str2 = StringUtils.concat(str2, "Price", "/");
                        }
                        if (i != 0) {
                            str2 = StringUtils.concat(str2, "Quantity", "/");
                        }
                        if (z3) {
                            str2 = StringUtils.concat(str2, "Category", "/");
                        }
                        String str3 = "";
                        // When no flag was set, str2 still equals its starting value and is
                        // replaced with "NA".
                        if (str3.equals(str2)) {
                            str2 = "NA";
                        }
                        itemWrapper.setChangeFields(str2);
                        Intent intent = new Intent();
                        // The wrapper goes back under "key_item", the same key the fragment reads
                        // its argument from.
                        intent.putExtra("key_item", itemWrapper);
                        addItemFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        // Finishing happens only on this path; every error path returns before it.
                        addItemFragment.getActivity().finish();
                    }
                }
                return true;
            default:
                // All other menu items, such as home navigation, go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean isFloatingWindow() {
        return true;
    }

    @Override
    public boolean check() {
        // Always returns false.
        return false;
    }
}
