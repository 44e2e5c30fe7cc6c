/*
 * Builds and fills the add/edit item form, keeps its shipment rows in step with the selected
 * status, and turns the shipment fields into a Shipment for the host activity's done handler,
 * which reads the public views and itemWrapper directly. The item comes from saved state on
 * recreation, else from the "key_item" argument, else a new Item is created; the title depends
 * only on whether the argument was given. Image changes arrive through onActivityResult with
 * request code 4 and through an image-update event, and barcode scans fill the tracking number.
 * Event-bus delivery runs only between onStart and onStop, covering image updates, date-picker
 * results and alert-dialog request codes that refocus a field. onSaveInstanceState copies entered
 * values into the item and stores spinner positions, row visibility and the delivery date, which
 * onCreateView reads back.
 */
package com.welsavik.ui.purchase;

import timber.log.Timber;
import android.content.Intent;
import android.os.Bundle;

import com.welsavik.ui.common.base.BaseActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.link.IntentFactory;
import app.slice.order.ShipmentHelper;
import app.purchases.AddItemDateClickListener;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.welsavik.R;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.ItemWrapper;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.ui.utils.AlertDialogFragment;
import com.welsavik.common.ui.utils.DatePickerDialogFragment;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.BarcodeHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.common.utils.Utilities;
import com.welsavik.network.job.item.UpdateItemImageJob;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <h1>AddItemFragment class</h1>
 * <p>Fragment to add and edit item</p>
 */

public class AddItemFragment extends BaseFragment
{
    /**
     * These views are public because AddItemActivity's done handler reads them; they are assigned
     * in onCreateView and are null before it runs.
     */
    public EditText description;
    public Spinner category;
    public EditText price;
    public EditText quantity;
    public View deleteButton;
    public ImageView itemImage;
    public View addPhotoView;
    public Spinner shipmentStatus;
    public View deliveryDateRow;
    public TextView deliveryDate;
    public View trackingNumberLayout;
    public View carrierLayout;
    public EditText trackingNumber;
    public Spinner carrier;
    public View barcodeButton;
    /**
     * The item being added or edited; it is changed in place by the activity's done handler, by
     * onActivityResult and by onSaveInstanceState.
     */
    public ItemWrapper itemWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).activityComponent.injectFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_item, container, false);
        description = (EditText) rootView.findViewById(R.id.description);
        deleteButton = rootView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button clears only the name field.
                description.setText("");
            }
        });

        price = (EditText) rootView.findViewById(R.id.price);
        quantity = (EditText) rootView.findViewById(R.id.quantity);
        category = (Spinner) rootView.findViewById(R.id.category);

        itemImage = (ImageView) rootView.findViewById(R.id.item_details_image);
        View imageContainer = rootView.findViewById(R.id.item_details_image_container);
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4 routes the picked image back to onActivityResult; the trimmed
                // current name is passed along with a null second argument.
                startActivityForResult(IntentFactory
                        .createChangeImageIntent(
                                getActivity(),
                                null,
                                description.getText().toString().trim()

                        ), 4);
            }
        });

        addPhotoView = rootView.findViewById(R.id.item_details_add_photo);
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(IntentFactory
                        .createChangeImageIntent(
                                getActivity(),
                                null,
                                description.getText().toString().trim()
                        ), 4);
            }
        });

        shipmentStatus = (Spinner) rootView.findViewById(R.id.spinnerShipmentStatus);
        // The status spinner is filled from the add_item_shipment_status_array resource, which is
        // also used below to map a shipment's status text to a position.
        UIHelper.populateItemShipmentStatusSpinner(getActivity(), shipmentStatus, "", getResources().getStringArray(R.array.add_item_shipment_status_array));

        // deliveryDateRow, deliveryDate, trackingNumberLayout and carrierLayout are assigned
        // further down; the listener depends on selection callbacks arriving after onCreateView
        // has set them.
        shipmentStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = shipmentStatus.getSelectedItem().toString();
                if (!name.equals(getString(R.string.shipment_purchased))) {
                    trackingNumberLayout.setVisibility(View.VISIBLE);
                    // The carrier spinner is filled only when its row first appears, so switching
                    // between non-purchased statuses keeps the chosen carrier.
                    if (carrierLayout.getVisibility() == View.GONE) {
                        carrierLayout.setVisibility(View.VISIBLE);
                        UIHelper.populateShipperSpinner(getActivity(), carrier, null, database.shipperDao.getAllShippers());
                    }
                } else {
                    // Choosing purchased clears the tracking number, so a later save does not
                    // carry a stale value.
                    trackingNumber.setText("");
                    trackingNumberLayout.setVisibility(View.GONE);
                    carrierLayout.setVisibility(View.GONE);
                }
                // Only the delivered status shows the delivery date row, whose click listener
                // opens the date picker that reports through the DatePickerDialogEvent handler.
                if (name.equals(getString(R.string.shipment_delivered))) {
                    deliveryDateRow.setVisibility(View.VISIBLE);
                    deliveryDate.setOnClickListener(new AddItemDateClickListener(AddItemFragment.this));
                } else {
                    deliveryDateRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        deliveryDateRow = rootView.findViewById(R.id.delivery_date_row);
        deliveryDate = (TextView) rootView.findViewById(R.id.delivery_date);
        // Defaults to today; the restore paths below overwrite it.
        deliveryDate.setText(DateUtils.getLongDate(getActivity(), new Date(), false));

        trackingNumber = (EditText) rootView.findViewById(R.id.editTextTrackingNumber);
        // The AllCaps filter upper-cases typed tracking numbers, for example "1z9" becomes "1Z9".
        trackingNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        trackingNumberLayout = rootView.findViewById(R.id.layoutTrackingNumber);
        barcodeButton = rootView.findViewById(R.id.barcodeButton);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BarcodeHelper.scanBarcode((AppCompatActivity) getActivity());
            }
        });
        carrier = (Spinner) rootView.findViewById(R.id.spinnerCarrier);
        carrierLayout = rootView.findViewById(R.id.layoutCarrier);

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

        // getArguments() must not be null; the argument is read even on recreation because the
        // title depends on it.
        ItemWrapper itemWrapperBundle = (ItemWrapper) getArguments().getSerializable("key_item");
        if (savedInstanceState != null) {
            itemWrapper = (ItemWrapper) savedInstanceState.getSerializable("ITEM");
        } else {
            itemWrapper = itemWrapperBundle;
        }

        // With neither saved state nor argument, a new Item with href "/0" is created and marked
        // as new.
        if (itemWrapper == null) {
            Item newItem = new Item();
            newItem.setHref("/0");
            itemWrapper = new ItemWrapper(newItem);
            itemWrapper.setNewItem(true);
        }
        if (itemWrapperBundle != null) {
            getActivity().setTitle(getString(R.string.activity_edit_item));
        } else {
            getActivity().setTitle(getString(R.string.activity_add_item));
        }
        Item tempItem = itemWrapper.getItem();
        description.setText(tempItem.getDescription());

        // An empty image URL shows the add-photo prompt; otherwise the prompt is hidden and the
        // image is loaded with the noimage placeholder.
        if (TextUtils.isEmpty(tempItem.getImageUrl())) {
            addPhotoView.setVisibility(View.VISIBLE);
        } else {
            addPhotoView.setVisibility(View.GONE);
            UIHelper.renderItemImage(getContext(), picasso, tempItem.getImageUrl(), itemImage, R.drawable.noimage);
        }

        price.setText(Utilities.formatPrice(tempItem.getPrice()));
        Integer quantityValue = tempItem.getQuantity();
        // A missing or non-positive quantity is shown as 1, for example null or 0 both display
        // "1".
        int quantity_value = 1;
        if (quantityValue != null && quantityValue > 0) {
            quantity_value = quantityValue;
        }
        quantity.setText("" + quantity_value);

        String selectedCategory = getString(R.string.other_category);
        Timber.tag("AddItemFragment").v("updateViews category " + tempItem.getCategory());
        if (tempItem.getCategory() != null) {
            selectedCategory = tempItem.getCategory().getName();
        }

        // The category spinner is filled only if it has no selection yet, preselecting the item's
        // category or else the "other" category.
        if (category.getSelectedItem() == null) {
            Timber.tag("AddItemFragment").v("populate with other category " + selectedCategory);
            UIHelper.populateCategorySpinner(getActivity(), category, selectedCategory, database.categoryDao.getCategories());
        }

        //Bundle may be null
        if (savedInstanceState == null) {
            // On a fresh start the rows are driven by the wrapper's shipment; the status spinner
            // is set to the array entry whose text equals the shipment's status text and stays
            // unchanged when none matches.
            Shipment orderShipment = itemWrapper.getShipment();
            if (orderShipment != null) {
                String shipmentStatusName = ShipmentHelper.getStatusText(getActivity(), orderShipment);
                String[] statusArray = getResources().getStringArray(R.array.add_item_shipment_status_array);
                for (int i = 0; i < statusArray.length; i++) {
                    if (statusArray[i].equals(shipmentStatusName)) {
                        shipmentStatus.setSelection(i);
                        break;
                    }
                }
                trackingNumberLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(orderShipment.getTrackingNumber())) {
                    trackingNumber.setText(orderShipment.getTrackingNumber());
                }

                carrierLayout.setVisibility(View.VISIBLE);
                String shipperName = null;
                if (orderShipment.getShipper() != null) {
                    shipperName = orderShipment.getShipper().getName();
                }
                // The carrier spinner is filled with the shipment's shipper name preselected, or
                // with null when it has no shipper.
                UIHelper.populateShipperSpinner(getActivity(), carrier, shipperName, database.shipperDao.getAllShippers());

                String receivedDate = orderShipment.getReceivedDate();
                if (TextUtils.isEmpty(receivedDate)) {
                    deliveryDate.setText("");
                } else {
                    try {
                        // An unparsable received date falls back to today, while an empty one
                        // leaves the field blank.
                        Date shipmentReceivedDate = DateUtils.parse(receivedDate);
                        deliveryDate.setText(DateUtils.getLongDate(getActivity(), shipmentReceivedDate, false));
                    } catch (Exception e) {
                        deliveryDate.setText(DateUtils.getLongDate(getActivity(), new Date(), false));
                    }
                }
            } else {
                // Without a shipment both tracking and carrier rows start hidden.
                trackingNumber.setText("");
                trackingNumberLayout.setVisibility(View.GONE);
                carrierLayout.setVisibility(View.GONE);
            }
        } else {
            // These keys must match those written in onSaveInstanceState, including the
            // "TRACKING_NUMER" spelling.
            String savedTrackingNumber = savedInstanceState.getString("TRACKING_NUMER");
            if (!TextUtils.isEmpty(savedTrackingNumber)) {
                trackingNumber.setText(savedTrackingNumber);
            }

            int shipmentStatusIdx = savedInstanceState.getInt("SHIPMENT_STATUS");
            shipmentStatus.setSelection(shipmentStatusIdx);

            // The carrier list is refilled before restoring its position, since the saved index
            // refers to that list.
            UIHelper.populateShipperSpinner(getActivity(), carrier, null, database.shipperDao.getAllShippers());
            int spinnerShipperItemIdx = savedInstanceState.getInt("CARRIER");
            carrier.setSelection(spinnerShipperItemIdx);

            boolean trackingRowVisible = savedInstanceState.getBoolean("TRACKING_NUMER_ROW");
            trackingNumberLayout.setVisibility(trackingRowVisible ? View.VISIBLE : View.GONE);

            boolean carrierRowVisible = savedInstanceState.getBoolean("CARRIER_ROW");
            carrierLayout.setVisibility(carrierRowVisible ? View.VISIBLE : View.GONE);

            deliveryDate.setText(savedInstanceState.getString("DELIVERY_DATE"));
        }

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateItemImageJob.UpdatedItemImageEvent event) {
        Timber.tag("AddItemFragment").v("onEvent UpdatedItemImageEvent");
        // Failed image updates are ignored; on success the event's item image is shown, and
        // itemWrapper's item is not changed here.
        if (event.isSuccess()) {
            addPhotoView.setVisibility(View.GONE);
            UIHelper.renderItemImage(getContext(), picasso, event.getItem().getImageUrl(), itemImage, R.drawable.noimage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag("AddItemFragment").v("onActivityResult");
        // Request code 4 is the image picker started above; a null intent or empty "key_image_url"
        // leaves the item untouched, otherwise the URL is stored and the wrapper marked as
        // image-changed.
        if (requestCode == 4) {
            if (data != null) {
                Item tempItem = itemWrapper.getItem();
                String imageUrl = data.getStringExtra("key_image_url");
                Timber.tag("AddItemFragment").v("image url " + imageUrl);
                if (!TextUtils.isEmpty(imageUrl)) {
                    tempItem.setImageUrl(imageUrl);
                    itemWrapper.setImageChanged(true);
                    UIHelper.renderItemImage(getContext(), picasso, tempItem.getImageUrl(), itemImage, R.drawable.noimage);
                    addPhotoView.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // result of the barcode scanner started by the barcode button
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A scanned value fills the tracking number and lets UIHelper pick a matching carrier;
            // a null result or empty contents shows a toast instead.
            if (result != null && !TextUtils.isEmpty(result.getContents())) {
                String barcode = result.getContents();
                trackingNumber.setText(barcode);
                UIHelper.selectShipperSpinnerByTrackingNumber(carrier, barcode);
            } else {
                Toast.makeText(getActivity(), R.string.unable_to_read_tracking_barcode, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Entered values are copied into the item so the serialized wrapper carries them across
        // recreation.
        Item tempItem = itemWrapper.getItem();
        tempItem.setDescription(description.getText().toString());
        try {
            // Both parses share one try, so a bad quantity also skips the price copy and the item
            // keeps its earlier values without any message.
            tempItem.setQuantity(Integer.parseInt(quantity.getText().toString()));
            tempItem.setPrice(Utilities.parseCurrencyStringInCents(price.getText().toString()));
        } catch (NumberFormatException e) {
        }
        // The category is looked up by the spinner's text, which requires the spinner to have a
        // selection.
        tempItem.setCategory(database.categoryDao.getCategoryByName(category
                .getSelectedItem().toString()));

        savedInstanceState.putSerializable("ITEM", itemWrapper);
        savedInstanceState.putInt("SHIPMENT_STATUS", shipmentStatus.getSelectedItemPosition());
        savedInstanceState.putString("TRACKING_NUMER", trackingNumber.getText().toString());
        savedInstanceState.putInt("CARRIER", carrier.getSelectedItemPosition());
        // Row visibility is saved explicitly because it is set by code and read back as-is in
        // onCreateView.
        savedInstanceState.putBoolean("CARRIER_ROW", carrierLayout.getVisibility() == View.VISIBLE);
        savedInstanceState.putBoolean("TRACKING_NUMER_ROW", trackingNumberLayout.getVisibility() == View.VISIBLE);
        savedInstanceState.putString("DELIVERY_DATE", deliveryDate.getText().toString().trim());

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the
        // fragment is stopped are not delivered to it.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    /**
     * Builds a new, unsaved Shipment from the form; the tracking number is set only when not
     * blank, and the carrier spinner must have a selection whose name the shipper lookup finds.
     */
    public final Shipment createShipment() {
        String trackingNumberEntry = trackingNumber.getText().toString().trim();
        Shipment shipment = new Shipment();
        if (!TextUtils.isEmpty(trackingNumberEntry)) {
            shipment.setTrackingNumber(trackingNumberEntry);
        }
        Shipper shipper = database.shipperDao.findShipperByName(carrier.getSelectedItem()
                .toString());
        Shipment.Shipper shipper1 = new Shipment.Shipper();
        shipper1.setName(shipper.getName());
        shipper1.setHref(shipper.getHref());
        shipment.setShipper(shipper1);
        Shipment.Status status = null;
        String shipmentStatusName = shipmentStatus.getSelectedItem().toString();
        // Shipped and out-for-delivery map to their statuses; any other status text falls through
        // to DELIVERED with the delivery date.
        if (shipmentStatusName.equals(getString(R.string.shipment_shipped))) {
            status = new Shipment.Status(Shipment.ShipmentStatus.SHIPPED.getValue(), shipmentStatusName);
        } else if (shipmentStatusName.equals(getString(R.string.shipment_out_for_delivery))) {
            status = new Shipment.Status(Shipment.ShipmentStatus.OUT_FOR_DELIVERY.getValue(), shipmentStatusName);

        } else {
            status = new Shipment.Status(Shipment.ShipmentStatus.DELIVERED.getValue(), getString(R.string.shipment_delivered));
            // When the date text does not parse, the received date stays unset.
            Date date = DateUtils.parseLongDate(getActivity(), deliveryDate.getText().toString().trim());
            if (date != null) {
                shipment.setReceivedDate(DateUtils.format(date));
            }
        }
        shipment.setStatus(status);

        // The href "/0" is the same value given above to a newly created item.
        shipment.setHref("/0");

        return shipment;
    }

    public final void showError(String mssg, int requestCode, Bundle bundle) {
        Bundle args = new Bundle();
        // The request code travels with the dialog and comes back in the AlertDialogEvent handled
        // below.
        args.putInt("key_request_code", requestCode);
        args.putString("key_title", getString(R.string.error_title));
        args.putString("key_message", mssg);
        args.putString("key_button_message_positive", getString(android.R.string.ok));
        DialogFragmentManager.showDialogFragment(getActivity(), DialogFragmentManager.DialogType.ALERT, args);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DatePickerDialogFragment.DatePickerDialogEvent datePickerDialogEvent) {
        // The picked year, month and day are written into a Calendar and shown in long-date form;
        // only the date part is displayed.
        Timber.tag("AddItemFragment").v("on Date set " + datePickerDialogEvent.getDayOfMonth());
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, datePickerDialogEvent.getYear());
        selectedDate.set(Calendar.MONTH, datePickerDialogEvent.getMonthOfYear());
        selectedDate.set(Calendar.DAY_OF_MONTH, datePickerDialogEvent.getDayOfMonth());
        selectedDate.set(Calendar.HOUR, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        deliveryDate.setText(DateUtils.getLongDate(getActivity(), selectedDate.getTime(), false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlertDialogFragment.AlertDialogEvent alertDialogEvent) {
        // Codes 1, 2 and 3 move focus to the name, price and quantity fields; any other code is
        // ignored.
        int requestCode = alertDialogEvent.getRequestCode();
        switch (requestCode) {
            case 1:
                description.requestFocus();
                break;
            case 2:
                price.requestFocus();
                break;
            case 3:
                quantity.requestFocus();
                break;
        }
    }
}
