/*
 * Floating pop-up that hosts AddOrderFragment; its done menu action validates the fragment's
 * inputs and saves a new order. Checks run in a fixed order: merchant name, item count, then
 * total, shipping and tax. The first failure shows an error dialog and stops. After that, it shows
 * a saving dialog and builds an Order that points to either an existing merchant by href or a new
 * editable merchant. The order and its item/shipment pairs go to the fragment's order controller,
 * and analytics properties for the order and each item are stored on the fragment. Everything is
 * read straight from the fragment's fields.
 */
package com.welsavik.ui.details;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.dao.MerchantDao;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Merchant;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.PurchaseType;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.job.order.UpdateOrderJob;
import com.welsavik.ui.common.FloatingWindowActivity;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * This is a pop-up UI that displays the add order UI.
 */
public class AddOrderActivity extends FloatingWindowActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_simplepane2;
    }

    @Override
    public Fragment createFragment() {
        return new AddOrderFragment();
    }

    @Override
    public boolean isFloatingWindow() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.add_edit, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                // The cast assumes the hosted fragment is the AddOrderFragment made by
                // createFragment.
                AddOrderFragment fragment = (AddOrderFragment) this.fragment;
                String merchant = fragment.merchantInput.getText().toString().trim();
                // An empty or whitespace-only merchant scrolls the list to the top and shows an
                // error. Returning true marks the menu event as handled, and nothing is saved.
                if (TextUtils.isEmpty(merchant)) {
                    fragment.itemListView.setSelection(0);
                    fragment.showErrorDialog(fragment.getString(R.string.error_merchant_required), 1, null);
                    return true;
                }

                Merchant merchantObj = null;
                Objects.requireNonNull(fragment.database);
                // A null match means the typed name is unknown, so a new editable Merchant
                // carrying that name is prepared instead.
                MerchantDao.MerchantMatch merchantId = SliceDB.merchantLookupDao.findMerchant(merchant);
                if (merchantId == null) {
                    merchantObj = new Merchant();
                    merchantObj.setName(merchant);
                    merchantObj.setEditable(true);
                    merchantObj.setHref("/0");
                }
                // An order with no items is rejected before any amount is parsed.
                if (fragment.items.size() == 0) {
                    fragment.showErrorDialog(fragment.getString(R.string.error_item_required), 3, null);
                    return true;
                }
                int totalOrderCost;
                try {
                    // Each amount is parsed to cents. A NumberFormatException stops the save, and
                    // each field shows its own error message.
                    totalOrderCost = Utilities.parseCurrencyStringInCents(fragment.orderTotalInput.getText().toString());
                    if (totalOrderCost == 0) {
                        totalOrderCost = 0;
                    }
                } catch (NumberFormatException nfe) {
                    fragment.showErrorDialog(fragment.getString(R.string.error_order_total_invalid), 4, null);
                    return true;
                }

                int shippingCostInt;
                try {
                    shippingCostInt = Utilities.parseCurrencyStringInCents(fragment.shippingInput.getText().toString());
                } catch (NumberFormatException nfe) {
                    fragment.showErrorDialog(fragment.getString(R.string.error_shipping_invalid), 7, null);
                    return true;
                }

                int orderTaxInt;
                try {
                    orderTaxInt = Utilities.parseCurrencyStringInCents(fragment.taxInput.getText().toString());
                } catch (NumberFormatException nfe) {
                    fragment.showErrorDialog(fragment.getString(R.string.error_tax_invalid), 6, null);
                    return true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("key_message", fragment.getString(R.string.dialog_saving));
                // The progress dialog appears only after every check has passed; nothing in this
                // method dismisses it.
                DialogFragmentManager.showDialogFragment(fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS, bundle);

                Order order = new Order();
                // A known merchant is referenced only by an href built from its id, e.g. id 42
                // gives "/42". A new merchant is attached whole, with its name.
                if (merchantId != null) {
                    Merchant mObj1 = new Merchant();
                    mObj1.setHref("/" + merchantId.merchantId);
                    order.setMerchant(mObj1);
                } else {
                    order.setMerchant(merchantObj);
                }
                order.setOrderNumber(fragment.orderNumberInput.getText().toString().trim());
                order.setOrderTotal(totalOrderCost);
                order.setShippingCost(shippingCostInt);
                order.setOrderTax(orderTaxInt);
                // The displayed long-format date is parsed back into a Date and stored in
                // DateUtils' default string format.
                Date date = DateUtils.parseLongDate(fragment.getActivity(), fragment.orderDateText.getText().toString());
                order.setOrderDate(DateUtils.format(date));
                Objects.requireNonNull(fragment.database);
                String selectedType = fragment.typeSpinner.getSelectedItem().toString();
                // The purchase type is looked up by the spinner's displayed text and used without
                // a null check, so every spinner entry must have a matching row.
                PurchaseType purchaseType = SliceDB.purchaseTypeDao.findByName(selectedType);
                order.setPurchaseType(new Order.PurchaseType("/" + purchaseType.getKey()));

                fragment.purchaseEvent = new AmplitudeHelper.EventProperties();
                fragment.purchaseEvent.set("Saved", "True");
                Merchant merchantObj1 = order.getMerchant();
                String merchName;
                // The analytics merchant name comes from the typed name for a new merchant;
                // otherwise it is queried by the key of the order's merchant.
                if (merchantObj != null) {
                    merchName = merchantObj.getName();
                } else if (merchantObj1 != null) {
                    // look up the stored merchant's name by its key
                    Objects.requireNonNull(fragment.database);
                    MerchantDao merchantDao = SliceDB.merchantLookupDao;
                    String merchantKey = "" + merchantObj1.getKey();
                    SQLiteDatabase writableDatabase = merchantDao.dbHelper.getWritableDatabase();
                    merchName = null;
                    if (writableDatabase != null) {
                        Cursor cursor = null;
                        try {
                            cursor = writableDatabase.rawQuery("select name from merchant where _id = ? ",
                                    new String[]{merchantKey});
                            cursor.moveToFirst();
                            // If several rows match, the last name wins; if none match, merchName
                            // stays null.
                            while (!cursor.isAfterLast()) {
                                merchName = cursor.getString(0);
                                cursor.moveToNext();
                            }
                            cursor.close();
                        } catch (Exception e) {
                            // A failed query is only logged, and merchName stays null, which
                            // becomes "Unknown" below.
                            Timber.tag("SliceMerchantDao").w(e.getMessage());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                } else {
                    merchName = null;
                }
                merchName = merchName == null ? "Unknown" : merchName;
                fragment.purchaseEvent.set("Merchant", merchName);
                fragment.purchaseEvent.set("Order Total", order.getOrderTotal());
                fragment.purchaseEvent.set("Items Added", fragment.items.size());
                fragment.purchaseEvent.set("Order Number", order.getOrderNumber());

                // The stored date string is parsed again; if parsing fails, the exception is
                // swallowed and the purchase date property is simply left out.
                Date orderPurchaseDate = null;
                try {
                    orderPurchaseDate = DateUtils.parse(order.getOrderDate());
                } catch (Exception el) {

                }
                if (orderPurchaseDate != null) {
                    fragment.purchaseEvent.set("Order Purchase Date", DateUtils.format(orderPurchaseDate,
                            "MM/dd/yyyy"));
                }



                // Builds a "/"-separated list of the optional fields that were filled in. The
                // order number counts when its raw text is non-empty; tax, shipping and total
                // count when nonzero. For example, entering only a tax amount and a total adds Tax
                // and then Order Total.
                String fieldCompleted = "";
                if (!TextUtils.isEmpty(fragment.orderNumberInput.getText().toString())) {
                    fieldCompleted = StringUtils.concat(fieldCompleted, "Order Number", "/");
                }
                if (order.getOrderTax() != 0) {
                    fieldCompleted = StringUtils.concat(fieldCompleted, "Tax", "/");
                }
                if (order.getShippingCost() != 0) {
                    fieldCompleted = StringUtils.concat(fieldCompleted, "Shipping", "/");
                }
                if (order.getOrderTotal() != 0) {
                    fieldCompleted = StringUtils.concat(fieldCompleted, "Order Total", "/");
                }

                // With no optional field filled, "NA" is recorded instead of an empty string.
                fieldCompleted = "".equals(fieldCompleted)?"NA":fieldCompleted;
                fragment.purchaseEvent.set("Field Completed", fieldCompleted);


                List<UpdateOrderJob.ItemShipmentPair> itemShipmentPairList = new ArrayList<>();
                // Items are paired with their shipments in list order, one pair per entry, and
                // each pair is passed false as its third argument.
                for (int i = 0; i < fragment.items.size(); i++) {
                    ItemWrapper itemWrapper = fragment.items.get(i);
                    UpdateOrderJob.ItemShipmentPair itemShipmentPair = new UpdateOrderJob.ItemShipmentPair(
                            itemWrapper.getItem(), itemWrapper.getShipment(), false);
                    itemShipmentPairList.add(itemShipmentPair);
                }
                // The order is handed to the controller before the item analytics are built; the
                // event properties are kept on the fragment rather than sent here.
                fragment.orderController.addOrder(order, itemShipmentPairList);

                fragment.itemEvents = new ArrayList<>();
                for (int i = 0; i < fragment.items.size(); i++) {
                    Item addedItem = fragment.items.get(i).getItem();
                    AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
                    eventProperties.set("Saved", "True");
                    eventProperties.set("Name", addedItem.getDescription());
                    eventProperties.set("Quantity", addedItem.getQuantity());
                    eventProperties.set("Price", addedItem.getPrice());
                    // The category is dereferenced directly, so every added item must have one.
                    eventProperties.set("Category", addedItem.getCategory().getName());
                    fragment.itemEvents.add(eventProperties);
                }
                return true;
            default:
                // Any other menu item falls back to the base class handling.
                return super.onOptionsItemSelected(item);
        }
    }

}
