/*
 * Lets the user edit a stored purchase item (name, price, quantity, category and photo) and, for
 * some order types, its shipped or returned status with a tracking number, carrier and delivery
 * date. onCreate takes its dependencies from the host activity's component and registers on the
 * event bus. onCreateView loads the item from saved state or the database, fills the fields and
 * sets up the status spinners, whose listeners route through updateStatusViews to
 * populateShipmentFields. The done menu action validates the fields, writes them into the item and
 * hands it to ItemController as a create or an update. Results come back as bus events on the main
 * thread and end in onItemSaved, which closes the progress dialog, leaves the screen and sends an
 * analytics event built from the change flags.
 */
package com.welsavik.ui.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.di3.ActivityComponentImpl;
import app.auth.link.IntentFactory;
import app.slice.order.ShipmentHelper;
import app.gdpr.ConditionCheck;
import app.purchases.EditItemDateClickListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import timber.log.Timber;

import com.welsavik.R;
import com.welsavik.common.model.Category;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.ui.utils.AlertDialogFragment;
import com.welsavik.common.ui.utils.DatePickerDialogFragment;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.BarcodeHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.StringUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.job.item.CreateItemJob;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.network.job.item.UpdateItemJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditItemFragment extends BaseFragment {
    /**
     * Tag for the Timber verbose logs written by this fragment.
     */
    private static final String TAG = "EditItemFragment";

    /**
     * Key for the whole edited Item, serialized in onSaveInstanceState and read back in
     * onCreateView. The KEY_ constants below hold the widget state (spinner positions, tracking
     * text, row visibility, delivery date text) that onCreateView restores in its saved-state
     * branch.
     */
    private static final String BUNDLE_ITEM = "ITEM";
    private static final String KEY_TRACKING_NUMBER = "TRACKING_NUMBER";
    private static final String KEY_ITEM_STATUS_SPINNER = "ITEM_STATUS_SPINNER";
    private static final String KEY_SHIPMENT_STATUS_SPINNER = "SHIPMENT_STATUS_SPINNER";
    private static final String KEY_CARRIER = "CARRIER";
    private static final String KEY_TRACKING_NUMBER_ROW = "TRACKING_NUMBER_ROW";
    private static final String KEY_CARRIER_ROW = "CARRIER_ROW";
    private static final String KEY_DELIVERY_DATE = "DELIVERY_DATE";
    private static final String KEY_ENTER_RETURN_TRACKING = "ENTER_RETURN_TRACKING";
    private static final String KEY_SHIPMENT_STATUS = "SHIPMENT_STATUS";

    /**
     * Marked for injection, but onCreate also assigns it directly from the app component, so it is
     * set before any save can use it.
     */
    @Inject
    public ItemController itemController;

    public Spinner carrierSpinner;
    public Spinner itemStatusSpinner;
    public Spinner categorySpinner;
    public Spinner shipmentStatusSpinner;
    public EditText trackingNumberField;
    public EditText descriptionField;
    public View deleteButton;
    public View barcodeButton;
    public View trackingNumberRow;
    public View carrierRow;
    public View itemStatusRow;
    public View shipmentStatusRow;
    public View deliveryDateRow;
    public TextView deliveryDateText;
    public EditText priceField;
    public EditText quantityField;
    public Button enterReturnTrackingButton;
    public View addPhotoButton;
    public ImageView itemImage;

    /**
     * The item being edited. It is loaded in onCreateView, changed in place by
     * onOptionsItemSelected and onSaveInstanceState, and then passed to ItemController as the
     * original alongside any created copy.
     */
    public Item item;

    /**
     * Change flags are set when a value being saved differs from the item's stored value. They
     * feed only the analytics "Field Changed" and "Image Changed" properties, and nothing in this
     * class sets them back to false.
     */
    public boolean priceChanged = false;
    public boolean categoryChanged = false;
    public boolean descriptionChanged = false;
    public boolean quantityChanged = false;
    public boolean imageChanged = false;

    /**
     * Replaced with a fresh instance on each save attempt, so properties from an earlier attempt
     * do not carry into the next "Edited" event.
     */
    public AmplitudeHelper.EventProperties analyticsEvent = new AmplitudeHelper.EventProperties();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag(TAG).v("onActivityResult, requestCode " + requestCode);

        // The barcode button starts a scan through BarcodeHelper. Only the scanner's request code
        // is handled here; any other result is ignored.
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE: {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // A null result or empty contents, such as a cancelled or unreadable scan, shows a
                // toast and leaves the tracking field unchanged.
                if (result != null && !TextUtils.isEmpty(result.getContents())) {
                    String trackingNumber = result.getContents();
                    trackingNumberField.setText(trackingNumber);
                    // After the scanned number is written, UIHelper picks the carrier spinner
                    // entry from that number, so the user does not have to choose the shipper by
                    // hand.
                    UIHelper.selectShipperSpinnerByTrackingNumber(carrierSpinner, trackingNumber);
                } else {
                    Toast.makeText(getActivity(), R.string.unable_to_read_tracking_barcode, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dependencies come from the hosting activity's component, so the host must be a
        // BaseActivity; any other host throws ClassCastException here.
        ActivityComponentImpl activityComponent =
                ((BaseActivity) getActivity()).activityComponent;
        activityComponent.appComponent.getUserController();
        // eventBus, database, picasso, appConfig, preferences and webAuthListener are fields
        // inherited from BaseFragment. They must be assigned here, before onCreateView, which
        // reads database and picasso.
        eventBus = activityComponent.appComponent.getEventBus();
        amplitudeHelper = activityComponent.appComponent.getAmplitudeHelper();

        activityComponent.appComponent.getApiServiceFactory();
        activityComponent.appComponent.getFirebaseHelper();
        appConfig = activityComponent.appComponent.getAppConfig();
        database = activityComponent.appComponent.getDatabase();
        picasso = activityComponent.appComponent.getPicasso();
        preferences = activityComponent.appComponent.getPreferences();
        activityComponent.appComponent.getJobManager();
        webAuthListener = activityComponent.appComponent.getWebAuthListener();
        itemController = activityComponent.appComponent.getItemController();

        // Needed so that onCreateOptionsMenu runs and the done action reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers receive date,
        // image, save and alert events for the fragment's whole lifetime, including while its view
        // is recreated.
        eventBus.register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu, so only the add_edit entries, including menu_done,
        // are shown.
        menu.clear();
        inflater.inflate(R.menu.add_edit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_item, container, false);
        descriptionField = (EditText) v.findViewById(R.id.description);
        deleteButton = v.findViewById(R.id.delete);
        // This button only clears the description text. It does not delete the item.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                descriptionField.setText("");
            }
        });

        priceField = (EditText) v.findViewById(R.id.price);
        quantityField = (EditText) v.findViewById(R.id.quantity);
        categorySpinner = (Spinner) v.findViewById(R.id.category);
        itemImage = (ImageView) v.findViewById(R.id.item_details_image);

        View imageContainer = v.findViewById(R.id.item_details_image_container);
        // Tapping the image or the add-photo button opens the change-image screen with the item
        // and its trimmed current name. The new image is applied only when an
        // UpdatedItemImageEvent for this item's key arrives.
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createChangeImageIntent(getActivity(),
                        item, descriptionField.getText().toString().trim()));
            }
        });

        addPhotoButton = v.findViewById(R.id.item_details_add_photo);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentFactory.createChangeImageIntent(getActivity(),
                        item, descriptionField.getText().toString().trim()));
            }
        });

        shipmentStatusSpinner = (Spinner) v.findViewById(R.id.spinnerShipmentStatus);

        // The shipment status spinner is filled and its listener attached before
        // trackingNumberRow, carrierRow and the delivery views are looked up further down. The
        // listener reads those fields, so it relies on them being assigned before any selection
        // callback is delivered.
        String[] shipmentStatuses = getResources().getStringArray(R.array.edit_item_shipment_status_array);
        UIHelper.populateItemShipmentStatusSpinner(getActivity(), shipmentStatusSpinner, "", shipmentStatuses);

        shipmentStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String status = shipmentStatusSpinner.getSelectedItem().toString();

                // Any status other than purchased shows the tracking and carrier rows and refills
                // the carrier list with no shipper passed as the selection. Purchased clears the
                // tracking text and hides both rows.
                if (!status.equals(getString(R.string.shipment_purchased))) {
                    trackingNumberRow.setVisibility(View.VISIBLE);
                    carrierRow.setVisibility(View.VISIBLE);
                    UIHelper.populateShipperSpinner(getActivity(), carrierSpinner, null,
                            database.shipperDao.getAllShippers());
                } else {
                    trackingNumberField.setText("");
                    trackingNumberRow.setVisibility(View.GONE);
                    carrierRow.setVisibility(View.GONE);
                }

                // Only the delivered status shows the delivery date row. A new
                // EditItemDateClickListener is attached each time delivered is chosen; a picked
                // date is applied by the DatePickerDialogEvent handler below.
                if (status.equals(getString(R.string.shipment_delivered))) {
                    deliveryDateRow.setVisibility(View.VISIBLE);
                    deliveryDateText.setOnClickListener(new EditItemDateClickListener(EditItemFragment.this));
                } else {
                    deliveryDateRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        deliveryDateRow = v.findViewById(R.id.delivery_date_row);
        deliveryDateText = (TextView) v.findViewById(R.id.delivery_date);
        // Starts at today's date, so a delivered shipment saved without picking a date still has
        // text for buildShipment to parse.
        deliveryDateText.setText(DateUtils.getLongDate(getActivity(), new Date(), false));

        trackingNumberField = (EditText) v.findViewById(R.id.editTextTrackingNumber);
        // The AllCaps filter turns letters in the tracking number to upper case as they are
        // entered.
        trackingNumberField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        trackingNumberRow = v.findViewById(R.id.layoutTrackingNumber);
        barcodeButton = v.findViewById(R.id.barcodeButton);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarcodeHelper.scanBarcode(getActivity());
            }
        });

        carrierSpinner = (Spinner) v.findViewById(R.id.spinnerCarrier);
        carrierRow = v.findViewById(R.id.layoutCarrier);

        itemStatusRow = v.findViewById(R.id.itemStatus);
        shipmentStatusRow = v.findViewById(R.id.shipment_status);
        itemStatusSpinner = (Spinner) v.findViewById(R.id.spinnerItemStatus);
        // The item status chosen decides which shipment is shown. Returned looks up the item's
        // returned shipment, shipped looks up its unreturned one, and any other status looks up
        // neither; updateStatusViews then sets the rows from the result.
        itemStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads item, which is loaded later in this same method; the listener relies on
                // that load having run before a selection is delivered.
                String status = itemStatusSpinner.getSelectedItem().toString();

                Shipment unreturnedShipment = null;
                Shipment returnedShipment = null;

                if (status.equals(getString(R.string.status_returned))) {
                    returnedShipment = database.shipmentItemDao.findReturnedShipment(item.getKey(), database.shipmentDao);
                } else if (status.equals(getString(R.string.shipment_shipped))) {
                    unreturnedShipment = database.shipmentItemDao.findUnreturnedShipment(item.getKey(), database.shipmentDao);
                }
                updateStatusViews(status, unreturnedShipment, returnedShipment);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        enterReturnTrackingButton = (Button) v.findViewById(R.id.enter_return_tracking_info);
        enterReturnTrackingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves a returned item from "no return shipment" to entering one. It hides this
                // button, shows the shipment status row reset to its first entry, and shows an
                // empty tracking field and a refilled carrier list. On save, this button being
                // GONE is what makes the returned branch build a shipment from these fields.
                enterReturnTrackingButton.setVisibility(View.GONE);
                shipmentStatusRow.setVisibility(View.VISIBLE);
                shipmentStatusSpinner.setSelection(0);
                trackingNumberRow.setVisibility(View.VISIBLE);
                trackingNumberField.setText("");
                deliveryDateRow.setVisibility(View.GONE);
                carrierRow.setVisibility(View.VISIBLE);
                UIHelper.populateShipperSpinner(getActivity(), carrierSpinner, null,
                        database.shipperDao.getAllShippers());
            }
        });


        // After recreation the item comes from the bundle, carrying the edits captured in
        // onSaveInstanceState. On first creation it is read from the database by the "key_item_id"
        // argument.
        if (savedInstanceState != null) {
            item = (Item) savedInstanceState.getSerializable(BUNDLE_ITEM);
        } else {
            long itemId = getArguments().getLong("key_item_id");
            item = database.itemDao.getItem(itemId, database.categoryDao,
                    database.applicationDao.createDefaultQuery());
        }
        // A missing or deleted item pops the back stack. The inflated view is still returned, but
        // all the field setup below is skipped.
        if (item == null || item.isDeleted()) {
            popBackStackIfNeeded();
            return v;
        }

        descriptionField.setText(item.getDescription());

        // With no image URL only the add-photo button shows. Otherwise the button is hidden and
        // the image is loaded through Picasso, with noimage as the placeholder.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            addPhotoButton.setVisibility(View.GONE);
            UIHelper.renderItemImage(getContext(), picasso, item.getImageUrl(), itemImage, R.drawable.noimage);
        }
        // formatPrice turns the stored price into text; on save that text is parsed back with
        // parseCurrencyStringInCents and compared with the stored value.
        priceField.setText(Utilities.formatPrice(item.getPrice()));

        Integer quantityText = item.getQuantity();
        // A null, zero or negative stored quantity is shown as 1. For example, a stored 0 displays
        // "1", and saving then marks quantity as changed because 1 differs from 0.
        if (quantityText == null || quantityText <= 0) {
            quantityText = 1;
        }
        quantityField.setText(quantityText + "");

        // An item without a category shows the other_category string as its selection.
        String category = getString(R.string.other_category);
        if (item.getCategory() != null) {
            category = item.getCategory().getName();
        }

        // The item's category is passed as the selection only while the spinner has no selected
        // entry. Otherwise null is passed when the category list is refilled.
        if (categorySpinner.getSelectedItem() == null) {
            Timber.tag(TAG).v("populate with other category " + category);
            UIHelper.populateCategorySpinner(getActivity(), categorySpinner, category, database.categoryDao.getCategories());
        } else {
            UIHelper.populateCategorySpinner(getActivity(), categorySpinner, null, database.categoryDao.getCategories());
        }

        // Status and return controls apply only when the item has an order found in the database
        // whose purchase type key is 2, 5, 10 or 15. No order, an order not in the database, or
        // any other type hides the item status row, the shipment status row and the return button.
        boolean itemHasThreadAndSupportReturns = false;
        if (item.getOrder() != null) {
            Order thread2 = database.orderDao.getOrder(item.getOrder().getKey());

            if (thread2 != null) {
                int type = (int) thread2.getPurchaseType().getKey();
                switch (type) {
                    case 2:
                    case 5:
                    case 10:
                    case 15:
                        itemHasThreadAndSupportReturns = true;
                        break;
                }
            }
        }

        if (!itemHasThreadAndSupportReturns) {
            itemStatusRow.setVisibility(View.GONE);
            shipmentStatusRow.setVisibility(View.GONE);
            enterReturnTrackingButton.setVisibility(View.GONE);
        }

        // On first creation the status state is worked out from the database. After recreation the
        // saved spinner positions and row visibilities are restored instead.
        if (savedInstanceState == null) {
            Shipment unreturnedShipment = database.shipmentItemDao.findUnreturnedShipment(item.getKey(), database.shipmentDao);

            Shipment returnedShipment = null;
            if (item.isReturned()) {
                returnedShipment = database.shipmentItemDao.findReturnedShipment(item.getKey(), database.shipmentDao);
            }


            // The item status spinner is filled only when its row is still visible, that is, when
            // the order type supports returns.
            if (itemStatusRow.getVisibility() == View.VISIBLE) {

                Context context = getContext();
                Spinner spinner = itemStatusSpinner;
                boolean isItemReturned = item.isReturned();
                // hasShipments means an unreturned shipment exists. In that case the status list
                // without the purchased entry is used; otherwise the list that includes it.
                boolean hasShipments = unreturnedShipment != null;

                String[] statuses = null;
                if (hasShipments) {
                    statuses = getResources().getStringArray(R.array.edit_item_status_array_wo_purchased);
                } else {
                    statuses = getResources().getStringArray(R.array.edit_item_status_array_with_purchased);
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item);
                // Selection starts at position 0. A returned item selects the returned entry;
                // otherwise an item with an unreturned shipment selects shipped. Because
                // isItemReturned is checked first, a returned item selects returned even when an
                // unreturned shipment also exists.
                int spinnerPosition = 0;
                for (int i = 0; i < statuses.length; i++) {
                    spinnerArrayAdapter.add(statuses[i]);
                    if (isItemReturned) {
                        if (statuses[i].equals(context.getString(R.string.status_returned))) {
                            spinnerPosition = i;
                        }
                    } else if (hasShipments) {
                        if (statuses[i].equals(context.getString(R.string.shipment_shipped))) {
                            spinnerPosition = i;
                        }
                    }
                }
                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setSelection(spinnerPosition);

                // updateStatusViews is called directly with the shipments already found above, so
                // the rows match the initial selection.
                String statusOnSpinner = itemStatusSpinner.getSelectedItem().toString();
                updateStatusViews(statusOnSpinner, unreturnedShipment, returnedShipment);
            }
        } else {
            // Restores the widget state written by onSaveInstanceState. The carrier list is
            // refilled before its saved position is applied, because setSelection needs the
            // entries to be present.
            String text = savedInstanceState.getString(KEY_TRACKING_NUMBER);
            if (!TextUtils.isEmpty(text)) {
                trackingNumberField.setText(text);
            }

            int s = savedInstanceState.getInt(KEY_ITEM_STATUS_SPINNER);
            itemStatusSpinner.setSelection(s);
            s = savedInstanceState.getInt(KEY_SHIPMENT_STATUS_SPINNER);
            shipmentStatusSpinner.setSelection(s);

            UIHelper.populateShipperSpinner(getActivity(), carrierSpinner, null, database.shipperDao.getAllShippers());

            s = savedInstanceState.getInt(KEY_CARRIER);
            carrierSpinner.setSelection(s);

            boolean visible = savedInstanceState.getBoolean(KEY_TRACKING_NUMBER_ROW);
            trackingNumberRow.setVisibility(visible ? View.VISIBLE : View.GONE);

            visible = savedInstanceState.getBoolean(KEY_CARRIER_ROW);
            carrierRow.setVisibility(visible ? View.VISIBLE : View.GONE);

            // The delivery date comes back as display text; buildShipment later parses it with
            // parseLongDate.
            text = savedInstanceState.getString(KEY_DELIVERY_DATE);
            deliveryDateText.setText(text);

            visible = savedInstanceState.getBoolean(KEY_ENTER_RETURN_TRACKING);
            enterReturnTrackingButton.setVisibility(visible ? View.VISIBLE : View.GONE);

            visible = savedInstanceState.getBoolean(KEY_SHIPMENT_STATUS);
            shipmentStatusRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        return v;
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed fragment.
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DatePickerDialogFragment.DatePickerDialogEvent event) {
        Timber.tag(TAG).v(new StringBuilder("on Date set ").append(event.getDayOfMonth()).toString());

        // The picked year, month and day are copied into a Calendar with its time fields zeroed
        // and then shown as a long date. The month is passed unchanged to Calendar.MONTH, which
        // counts January as 0.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, event.getYear());
        selectedDate.set(Calendar.MONTH, event.getMonthOfYear());
        selectedDate.set(Calendar.DAY_OF_MONTH, event.getDayOfMonth());
        selectedDate.set(Calendar.HOUR, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        deliveryDateText.setText(DateUtils.getLongDate(getActivity(), selectedDate.getTime(), false));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Validation runs in a fixed order: name, then price, then quantity. The first failure
            // shows an alert with request code 3, 4 or 5, which the AlertDialogEvent handler maps
            // back to focusing that field, and the save stops there.
            case R.id.menu_done: {
                Timber.tag(TAG).v("save item");
                if (TextUtils.isEmpty(descriptionField.getText())) {
                    showErrorDialog(getString(R.string.error_item_name_required), 3, null);
                    return true;
                }

                if (TextUtils.isEmpty(priceField.getText())) {
                    showErrorDialog(getString(R.string.error_item_price_required), 4, null);
                    return true;
                }

                try {
                    // The price text is parsed into cents and compared with the stored price, and
                    // a NumberFormatException gives the invalid-price alert. The new price is
                    // written into item before quantity is checked, so a later quantity error
                    // leaves the new price in item.
                    int price = Utilities.parseCurrencyStringInCents(priceField.getText().toString());
                    if (this.item.getPrice() == null || price != this.item.getPrice()) {
                        priceChanged = true;
                    }
                    this.item.setPrice(price);
                } catch (NumberFormatException e) {
                    showErrorDialog(getString(R.string.error_item_price_invalid), 4, null);
                    return true;
                }

                if (TextUtils.isEmpty(quantityField.getText())) {
                    showErrorDialog(getString(R.string.error_item_quantity_required), 5, null);
                    return true;
                }

                try {
                    // The text is trimmed first, so " 3 " parses as 3. A zero or negative value
                    // such as "0" or "-2" is sent through the same catch as non-numeric text and
                    // shows the invalid-quantity alert.
                    int quantity = Integer.parseInt(this.quantityField.getText().toString().trim());
                    if (quantity <= 0) {
                        throw new NumberFormatException();
                    }
                    if (this.item.getQuantity() == null || quantity != this.item.getQuantity()) {
                        quantityChanged = true;
                    }
                    this.item.setQuantity(quantity);
                } catch (NumberFormatException e) {
                    showErrorDialog(getString(R.string.error_item_quantity_invalid), 5, null);
                    return true;
                }

                // Tabs and newlines are replaced in the name before it is compared and stored, so
                // a name that differs only in those characters may not count as changed.
                String description = StringUtils.replaceTabNewline(descriptionField.getText().toString());
                if (!description.equals(this.item.getDescription())) {
                    descriptionChanged = true;
                }
                this.item.setDescription(description);

                // The category is found by its spinner label. If none matches, null is stored in
                // the item and no change is flagged.
                Category category = database.categoryDao.getCategoryByName(categorySpinner.getSelectedItem().toString());
                if (category != null) {
                    // If category is initially null and changes to something, that's a change
                    if ((this.item.getCategory() == null) ||
                            !category.getName().equals(this.item.getCategory().getName())) {
                        categoryChanged = true;
                    }
                }
                this.item.setCategory(category);

                // A null selection means the status spinner was never filled, as when returns are
                // not supported, and the item goes through the plain create path.
                Object selectedItem = itemStatusSpinner.getSelectedItem();
                if (selectedItem != null) {
                    String itemStatus = selectedItem.toString();

                    if (itemStatus.equals(getString(R.string.shipment_purchased))) {
                        // Purchased creates the copy with no shipment attached.
                        createItemWithShipment(null, false);
                    } else if (itemStatus.equals(getString(R.string.shipment_shipped))) {
                        // Shipped needs a tracking number. A buildShipment error message is shown
                        // with request code 6, which focuses the tracking field.
                        Shipment shipmentEnteredByUser = null;
                        try {
                            shipmentEnteredByUser = buildShipment();
                        } catch (IllegalArgumentException e) {
                            showErrorDialog(e.getMessage(), 6, null);
                            return true;
                        }

                        Shipment unreturnedShipment = database.shipmentItemDao.findUnreturnedShipment(this.item.getKey(), database.shipmentDao);
                        Shipment returnedShipment = database.shipmentItemDao.findReturnedShipment(this.item.getKey(), database.shipmentDao);

                        // isSameShipment compares the stored unreturned shipment with the one
                        // built from the form. Only a match with no returned shipment takes the
                        // plain update path.
                        if (unreturnedShipment != null && ShipmentHelper.isSameShipment(unreturnedShipment, shipmentEnteredByUser) && returnedShipment == null) {
                            // There is an unreturned shipment and the new shipment is the same as the unreturned shipment and no previous returned shipment...
                            // so just update the item only
                            this.item.setReturned(false);
                            itemController.updateItem(this.item, null, null);
                        } else {
                            //Otherwise...it's definitely a new shipment that needs to be created
                            createItemWithShipment(shipmentEnteredByUser, false);
                        }
                    } else if (itemStatus.equals(getString(R.string.status_returned))) {
                        // A return shipment is built only when the return button is hidden: after
                        // the user chose to enter return tracking, or when updateStatusViews
                        // showed an existing returned shipment. Otherwise shipmentEnteredByUser
                        // stays null and is passed on as null.
                        Shipment shipmentEnteredByUser = null;
                        if (enterReturnTrackingButton.getVisibility() == View.GONE) {
                            try {
                                shipmentEnteredByUser = buildShipment();
                                shipmentEnteredByUser.setReturned(true);
                            } catch (IllegalArgumentException e) {
                                showErrorDialog(e.getMessage(), 6, null);
                                return true;
                            }
                        }
                        if (!this.item.isReturned()) {
                            // Regardless, if the item's is not already returned, the item should be updated to returned
                            ArrayList<Item> toUpdate = new ArrayList<>();
                            this.item.setReturned(true);
                            toUpdate.add(this.item);
                            // updateItemsReturnedStatus is called before updateItem, both with the
                            // item already marked returned.
                            itemController.updateItemsReturnedStatus(toUpdate, shipmentEnteredByUser);
                            itemController.updateItem(this.item, null, null);
                        } else { // item is already returned
                            Shipment returnedShipment = database.shipmentItemDao.findReturnedShipment(this.item.getKey(), database.shipmentDao);

                            // When no shipment was entered, shipmentEnteredByUser is null and this
                            // condition is true, so updateItemsReturnedStatus runs with a null
                            // shipment.
                            if (returnedShipment == null || shipmentEnteredByUser == null || !ShipmentHelper.isSameShipment(returnedShipment, shipmentEnteredByUser)) {
                                // Item is already returned.
                                // But there was no previous returned shipment, or
                                // A new different shipment was entered
                                // so create a new returned shipment
                                ArrayList<Item> toUpdate = new ArrayList<>();
                                this.item.setReturned(true);
                                toUpdate.add(this.item);
                                itemController.updateItemsReturnedStatus(toUpdate, shipmentEnteredByUser);
                            }
                            // update the item
                            itemController.updateItem(this.item, null, null);
                        }
                    }
                } else {
                    createItemWithShipment(null, false);
                }

                // After the save is dispatched, the keyboard is hidden and a progress dialog is
                // shown. onItemSaved dismisses it when a CreatedItemEvent or UpdatedItemEvent
                // arrives.
                UIHelper.hideKeyboard(getActivity(), descriptionField.getWindowToken());
                Bundle args = new Bundle();
                args.putString("key_message", getString(R.string.dialog_saving));

                DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS, args);

                analyticsEvent = new AmplitudeHelper.EventProperties();
                analyticsEvent.set("Type", "Item");

                // The changed field names are appended through StringUtils.concat with "/" as the
                // separator, in the order Name, Price, Quantity, Category. If nothing changed the
                // value is "NA".
                String fieldsChanged = "";

                if (descriptionChanged) {
                    fieldsChanged = StringUtils.concat(fieldsChanged, "Name", "/");
                }
                if (priceChanged) {
                    fieldsChanged = StringUtils.concat(fieldsChanged, "Price", "/");
                }
                if (quantityChanged) {
                    fieldsChanged = StringUtils.concat(fieldsChanged, "Quantity", "/");
                }
                if (categoryChanged) {
                    fieldsChanged = StringUtils.concat(fieldsChanged, "Category", "/");
                }
                if ("".equals(fieldsChanged)) {
                    fieldsChanged = "NA";
                }
                analyticsEvent.set("Field Changed", fieldsChanged);
                analyticsEvent.set("Image Changed", imageChanged);

                return true;
            }
            default:
                // Any other menu item falls through to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes the unsaved edits into item so the serialized item keeps them across recreation. The
     * change flags are set with the same comparisons the save path uses.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String description = descriptionField.getText().toString();
        if (!description.equals(this.item.getDescription())) {
            descriptionChanged = true;
        }
        this.item.setDescription(description);

        Item item = this.item;
        int iQuantity = Integer.parseInt(quantityField.getText().toString());
        if (item.getQuantity() == null || iQuantity != this.item.getQuantity()) {
            quantityChanged = true;
        }
        this.item.setQuantity(iQuantity);

        Item item1 = this.item;
        int iPrice = Utilities.parseCurrencyStringInCents(priceField.getText().toString());
        if (item1.getPrice() == null || iPrice != this.item.getPrice()) {
            priceChanged = true;
        }
        this.item.setPrice(iPrice);

        Category category = database.categoryDao.getCategoryByName(categorySpinner.getSelectedItem().toString());
        if (category != null) {
            // If previous category is null and selected category is not, it is a change
            if ((this.item.getCategory() == null) ||
                    !category.getName().equals(this.item.getCategory().getName())) {
                categoryChanged = true;
            }
        }

        this.item.setCategory(category);

        // These keys match the ones read back in the saved-state branch of onCreateView.
        outState.putSerializable(BUNDLE_ITEM, this.item);
        outState.putInt(KEY_ITEM_STATUS_SPINNER, itemStatusSpinner.getSelectedItemPosition());
        outState.putInt(KEY_SHIPMENT_STATUS_SPINNER, shipmentStatusSpinner.getSelectedItemPosition());
        outState.putString(KEY_TRACKING_NUMBER, trackingNumberField.getText().toString());
        outState.putInt(KEY_CARRIER, carrierSpinner.getSelectedItemPosition());
        outState.putBoolean(KEY_CARRIER_ROW, carrierRow.getVisibility() == View.VISIBLE);
        outState.putBoolean(KEY_TRACKING_NUMBER_ROW, trackingNumberRow.getVisibility() == View.VISIBLE);
        outState.putBoolean(KEY_ENTER_RETURN_TRACKING, enterReturnTrackingButton.getVisibility() == View.VISIBLE);
        outState.putBoolean(KEY_SHIPMENT_STATUS, shipmentStatusRow.getVisibility() == View.VISIBLE);

        outState.putString(KEY_DELIVERY_DATE, deliveryDateText.getText().toString().trim());
    }

    /**
     * Builds a new Item from the edited item's name (tabs and newlines replaced), category,
     * quantity, price, image URL, order and product URL, and gives it the returned flag passed in.
     * ItemController receives the new item, the edited original and the optional shipment. The
     * item key is not copied.
     */
    public final void createItemWithShipment(Shipment shipment, boolean returned) {

        Item createItem = new Item();
        createItem.setDescription(StringUtils.replaceTabNewline(this.item.getDescription()));
        createItem.setCategory(this.item.getCategory());
        createItem.setQuantity(this.item.getQuantity());
        createItem.setPrice(this.item.getPrice());
        createItem.setImageUrl(this.item.getImageUrl());
        createItem.setOrder(this.item.getOrder());
        createItem.setReturned(returned);
        createItem.setProductUrl(this.item.getProductUrl());
        itemController.createItem(createItem, this.item, shipment);
    }

    /**
     * Builds a shipment from the tracking field, carrier spinner and shipment status spinner. An
     * empty or blank tracking number throws IllegalArgumentException with a localized message,
     * which callers show in an alert with request code 6.
     */
    public final Shipment buildShipment() throws IllegalArgumentException {
        String trackingNumber = trackingNumberField.getText().toString().trim();

        Shipment shipmentEnteredByUser = new Shipment();

        if (TextUtils.isEmpty(trackingNumber)) {
            throw new IllegalArgumentException(getString(R.string.error_tracking_number_required));
        }

        shipmentEnteredByUser.setTrackingNumber(trackingNumber);
        // The carrier is looked up by its spinner label, and its name and href are copied into the
        // Shipment's own Shipper object.
        Shipper selectedShipper = database.shipperDao.findShipperByName(carrierSpinner.getSelectedItem().toString());
        Shipment.Shipper shipper = new Shipment.Shipper();
        shipper.setName(selectedShipper.getName());
        shipper.setHref(selectedShipper.getHref());
        shipmentEnteredByUser.setShipper(shipper);

        Shipment.Status shipmentStatus = null;
        String shipmentStatusValue = shipmentStatusSpinner.getSelectedItem().toString();

        // Shipped and out-for-delivery map to their matching status values. Any other label,
        // including purchased, is saved as delivered with the delivered text. A received date is
        // set only if the delivery date text parses.
        if (shipmentStatusValue.equals(getString(R.string.shipment_shipped))) {
            shipmentStatus = new Shipment.Status(Shipment.ShipmentStatus.SHIPPED.getValue(), shipmentStatusValue);
        } else if (shipmentStatusValue.equals(getString(R.string.shipment_out_for_delivery))) {
            shipmentStatus = new Shipment.Status(Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue(), shipmentStatusValue);
        } else {
            shipmentStatus = new Shipment.Status(Shipment.ShipmentStatus.DELIVERED.getValue(), getString(R.string.shipment_delivered));
            Date receivedDate = DateUtils.parseLongDate(getActivity(), deliveryDateText.getText().toString().trim());
            if (receivedDate != null) {
                shipmentEnteredByUser.setReceivedDate(DateUtils.format(receivedDate));
            }
        }

        shipmentEnteredByUser.setStatus(shipmentStatus);

        shipmentEnteredByUser.setHref("/0");
        return shipmentEnteredByUser;
    }

    /**
     * Runs for both create and update results. The progress dialog is always dismissed. On success
     * a toast is shown, then the back stack is popped if the host's ConditionCheck.check() is
     * true, or the activity is finished otherwise; the host must implement ConditionCheck. On
     * failure an error alert is shown instead.
     */
    public final void onItemSaved(boolean success) {
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
        if (success) {
            Toast.makeText(getActivity(), R.string.your_item_been_updated, Toast.LENGTH_LONG).show();
            if (((ConditionCheck) getActivity()).check()) {
                popBackStackIfNeeded();
            } else {
                getActivity().finish();
            }
        } else {
            Bundle args = new Bundle();
            args.putString("key_title", getString(R.string.error_title));
            args.putString("key_message", getString(R.string.error_save_item));
            args.putString("key_button_message_positive", getString(android.R.string.ok));
            DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.ALERT, args);
        }

        // Whether the save succeeded or failed, an "Edited" event is sent with "Saved" set to
        // "True" or "False" next to the field-change properties.
        if (analyticsEvent != null) {
            analyticsEvent.set("Saved", success ? "True" : "False");
            amplitudeHelper.trackEventWithProperties("Edited", analyticsEvent);
        }
    }

    /**
     * The request code is stored in the dialog arguments so that the AlertDialogEvent handler can
     * tell which field to focus.
     */
    public final void showErrorDialog(String description, int requestCode, Bundle extras) {
        Bundle args = new Bundle();
        args.putInt("key_request_code", requestCode);
        args.putString("key_title", getString(R.string.error_title));
        args.putString("key_message", description);
        args.putString("key_button_message_positive", getString(android.R.string.ok));
        DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.ALERT, args);
    }

    /**
     * For a non-null shipment, this selects the status entry whose text equals ShipmentHelper's
     * status text; no match leaves the selection as it was. It then shows the tracking and carrier
     * rows, fills the tracking number only if it is non-empty, and preselects the shipment's
     * shipper name.
     */
    public final void populateShipmentFields(Shipment shipment) {
        if (shipment != null) {
            String[] statuses = getResources().getStringArray(R.array.edit_item_shipment_status_array);
            String value = ShipmentHelper.getStatusText(getActivity(), shipment);
            for (int i = 0; i < statuses.length; i++) {
                String status = statuses[i];
                if (status.equals(value)) {
                    shipmentStatusSpinner.setSelection(i);
                    break;
                }
            }

            trackingNumberRow.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(shipment.getTrackingNumber())) {
                trackingNumberField.setText(shipment.getTrackingNumber());
            }

            carrierRow.setVisibility(View.VISIBLE);

            String selectedShipperName = shipment.getShipper() != null ? shipment.getShipper().getName() : null;
            UIHelper.populateShipperSpinner(getActivity(), carrierSpinner, selectedShipperName,
                    database.shipperDao.getAllShippers());

            // An empty received date, or one that DateUtils.parse rejects with any exception,
            // falls back to showing today's date.
            String receivedDate = shipment.getReceivedDate();
            if (TextUtils.isEmpty(receivedDate)) {
                deliveryDateText.setText(DateUtils.getLongDate(getActivity(), new Date(), false));
            } else {
                try {
                    deliveryDateText.setText(DateUtils.getLongDate(getActivity(), DateUtils.parse(receivedDate), false));
                } catch (Exception e) {
                    deliveryDateText.setText(DateUtils.getLongDate(getActivity(), new Date(), false));
                }
            }
        } else {
            // A null shipment clears the tracking text and hides the tracking and carrier rows;
            // the delivery date row is left as it is.
            trackingNumberField.setText("");
            trackingNumberRow.setVisibility(View.GONE);
            carrierRow.setVisibility(View.GONE);
        }
    }

    /**
     * Purchased hides the shipment status row and the return button. Returned shows the button and
     * hides the row when there is no returned shipment, and does the opposite when there is one.
     * Any other status is handled as shipped. For example, a returned status with no return
     * shipment shows the button and, through populateShipmentFields(null), hides the tracking and
     * carrier rows.
     */
    public final void updateStatusViews(String status, Shipment unreturnedShipment, Shipment returnedShipment) {
        if (status.equals(getString(R.string.shipment_purchased))) {
            shipmentStatusRow.setVisibility(View.GONE);
            enterReturnTrackingButton.setVisibility(View.GONE);
        } else if (status.equals(getString(R.string.status_returned))) {
            if (returnedShipment == null) {
                enterReturnTrackingButton.setVisibility(View.VISIBLE);
                shipmentStatusRow.setVisibility(View.GONE);
            } else {
                enterReturnTrackingButton.setVisibility(View.GONE);
                shipmentStatusRow.setVisibility(View.VISIBLE);
            }
            populateShipmentFields(returnedShipment);
        } else { // shipment_shipped
            shipmentStatusRow.setVisibility(View.VISIBLE);
            enterReturnTrackingButton.setVisibility(View.GONE);
            populateShipmentFields(unreturnedShipment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {
        Timber.tag(TAG).v("onEvent UpdatedItemImageEvent");
        // Only a successful update for an item whose key matches this one is applied. It stores
        // the new URL, sets imageChanged for analytics, renders the image and hides the add-photo
        // button.
        if (event.isSuccess() && item.getKey() == event.getItem().getKey()) {
            item.setImageUrl(event.getItem().getImageUrl());
            imageChanged = true;
            Timber.tag(TAG).v(new StringBuilder("renderItemImage ").append(event.getItem().getImageUrl()).toString());
            UIHelper.renderItemImage(getContext(), picasso, event.getItem().getImageUrl(),
                    itemImage, R.drawable.noimage);
            addPhotoButton.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateItemJob.CreatedItemEvent event) {
        // Create and update outcomes both go to onItemSaved, so the screen reacts the same way to
        // either save path.
        onItemSaved(event.isSuccess());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemJob.UpdatedItemEvent event) {
        onItemSaved(event.isSuccess());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlertDialogFragment.AlertDialogEvent event) {
        // Maps the request codes set by showErrorDialog back to fields: 3 is the name, 4 the
        // price, 5 the quantity and 6 the tracking number. Any other code is ignored.
        switch (event.getRequestCode()) {
            case 3: {
                descriptionField.requestFocus();
                break;
            }
            case 4: {
                priceField.requestFocus();
                break;
            }
            case 5: {
                quantityField.requestFocus();
                break;
            }
            case 6: {
                trackingNumberField.requestFocus();
                break;
            }
        }
    }
}
