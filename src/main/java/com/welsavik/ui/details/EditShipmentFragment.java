/*
 * Shows the edit form for one shipment, fills it from the database and applies barcode scans,
 * picked dates and the save job's result. onCreate copies dependencies from the host activity's
 * component. onCreateView builds the views and may preselect a carrier and tracking number from
 * intent extras. onResume loads the shipment named by the key_shipment_id argument and fills the
 * form once, guarded by formFilled. The host activity reads the public views and starts the save.
 * This fragment hears the result over the event bus, registered only from onStart to onStop, then
 * dismisses the progress dialog and either closes or reports the error.
 */
package com.welsavik.ui.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.amazon.login.WebAuthListener;
import app.di3.ActivityComponentImpl;
import app.order.details.ShipmentDatePickerClickListener;
import app.slice.order.ShipmentHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.ui.utils.AlertDialogFragment;
import com.welsavik.common.ui.utils.DatePickerDialogFragment;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.BarcodeHelper;
import com.welsavik.common.utils.DateUtils;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ShipmentController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.shipment.UpdateShipmentJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditShipmentFragment extends BaseFragment {
    public EditText trackingNumberInput;
    public View barcodeButton;
    public Spinner carrierSpinner;
    public Spinner statusSpinner;
    public View deliveryDateRow;
    public TextView deliveryDateText;
    public EditText descriptionInput;

    /**
     * Set from the arguments on every onResume and read by the host activity when it saves.
     */
    public Long shipmentId;
    /**
     * Written by onActivityResult and applied, then cleared, by the next onResume.
     */
    public String scannedTrackingNumber = null;
    /**
     * Set once the stored shipment has filled this view's form. A later resume, such as the
     * return from the scanner, keeps what the user changed.
     */
    public boolean formFilled = false;

    /**
     * Although it is marked for injection, this field is filled by hand at the end of onCreate.
     */
    @Inject
    public ShipmentController shipmentController;

    /**
     * The host activity replaces this object on each save, and the UpdatedShipmentEvent handler
     * sends it.
     */
    public AmplitudeHelper.EventProperties analyticsEvent = new AmplitudeHelper.EventProperties();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.tag("EditShipmentFragment").v("onActivityResult");

        // IntentIntegrator returns null for a result that does not belong to its scan request, and
        // that case shows the unable-to-read toast.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // The text is not shown here; onResume, which runs after this, puts it in the field
            // and may change the carrier.
            scannedTrackingNumber = scanResult.getContents();
        }
        else {
            Toast.makeText(getActivity(),
                    R.string.unable_to_read_tracking_barcode,
                    Toast.LENGTH_LONG).show();
        }
    }


    ////////////////////////////////////////////////////////////
    // UI Events
    ////////////////////////////////////////////////////////////


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inject the dependencies provided by the activity's component
        ActivityComponentImpl activityComponent = ((BaseActivity) getActivity()).activityComponent;
        // The context, job manager, Firebase helper and order controller are only checked for null
        // and are not stored.
        Objects.requireNonNull(activityComponent.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        EventBus bus = activityComponent.appComponent.getEventBus();
        Objects.requireNonNull(bus, "Cannot return null from a non-@Nullable component method");
        eventBus = bus;
        AmplitudeHelper helper = activityComponent.appComponent.getAmplitudeHelper();
        Objects.requireNonNull(helper, "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = helper;
        Objects.requireNonNull(activityComponent.appComponent.getJobManager(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(activityComponent.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
        SliceAppConfig config = activityComponent.appComponent.getAppConfig();
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable component method");
        appConfig = config;
        SliceDB db = activityComponent.appComponent.getDatabase();
        Objects.requireNonNull(db, "Cannot return null from a non-@Nullable component method");
        database = db;
        Picasso picasso = activityComponent.appComponent.getPicasso();
        Objects.requireNonNull(picasso, "Cannot return null from a non-@Nullable component method");
        this.picasso = picasso;
        Preferences prefs = activityComponent.appComponent.getPreferences();
        Objects.requireNonNull(prefs, "Cannot return null from a non-@Nullable component method");
        preferences = prefs;
        Objects.requireNonNull(activityComponent.appComponent.getOrderController(), "Cannot return null from a non-@Nullable component method");
        WebAuthListener listener = activityComponent.appComponent.getWebAuthListener();
        Objects.requireNonNull(listener, "Cannot return null from a non-@Nullable component method");
        webAuthListener = listener;
        ShipmentController controller = activityComponent.appComponent.getShipmentController();
        Objects.requireNonNull(controller, "Cannot return null from a non-@Nullable component method");
        shipmentController = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_edit_shipment, container, false);
        // A recreated view starts unfilled, so the next onResume fills it from the database again.
        formFilled = false;

        descriptionInput = v.findViewById(R.id.editTextDescription);

        trackingNumberInput = v.findViewById(R.id.editTextTrackingNumber);
        // AllCaps upper-cases both typed text and text set from code, including scanned numbers.
        trackingNumberInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        trackingNumberInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Enter hides the keyboard and consumes the action, while other editor actions
                // return false and keep their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(trackingNumberInput.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        barcodeButton = v.findViewById(R.id.barcodeButton);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result comes back through onActivityResult.
                BarcodeHelper.scanBarcode(getActivity());
            }
        });

        deliveryDateRow = v.findViewById(R.id.delivery_date_row);
        deliveryDateText = v.findViewById(R.id.delivery_date);
        // Today's date is the default until a stored received date or a picked date replaces it.
        deliveryDateText.setText(DateUtils.getLongDate(getActivity(), new Date(), false));

        carrierSpinner = v.findViewById(R.id.spinnerCarrier);

        String selectedTracker = null;
        Bundle bundle = getActivity().getIntent().getExtras();
        // A carrier and tracking number are preselected only when both extras are present. A
        // key_shipper_id of 0, which getInt also returns when the key is absent, skips this.
        if (bundle != null) {
            int shipperId = bundle.getInt("key_shipper_id");
            String trackingNumber = bundle.getString("key_tracking_number");
            if (shipperId != 0 && trackingNumber != null) {
                Objects.requireNonNull(database);
                Shipper shipper = SliceDB.shipperDao.getShipper(shipperId);
                if (shipper != null) {
                    selectedTracker = shipper.getName();
                }

                trackingNumberInput.setText(trackingNumber);
            }
        }
        Objects.requireNonNull(database);
        UIHelper.populateShipperSpinner(getActivity(),
                carrierSpinner, selectedTracker,
                SliceDB.shipperDao.getAllShippers());

        statusSpinner = v.findViewById(R.id.spinnerStatus);
        // The spinner starts with no particular status, and onResume selects the shipment's real
        // status.
        UIHelper.populateShipmentStatusSpinner(getActivity(), statusSpinner, "");
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing delivered shows the date row and attaches the date picker, and every
                // other status hides the row.
                if (statusSpinner.getSelectedItem().toString().equals(getString(
                        R.string.shipment_delivered))) {
                    deliveryDateRow.setVisibility(View.VISIBLE);
                    deliveryDateText.setOnClickListener(new ShipmentDatePickerClickListener(EditShipmentFragment.this));
                }
                else {
                    deliveryDateRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final ScrollView scrollView = v.findViewById(R.id.scroll_view);

        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DatePickerDialogFragment.DatePickerDialogEvent event) {
        Timber.tag("EditShipmentFragment").v(new StringBuilder("on Date set ").append(event.getDayOfMonth()).toString());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, event.getYear());
        cal.set(Calendar.MONTH, event.getMonthOfYear());
        cal.set(Calendar.DAY_OF_MONTH, event.getDayOfMonth());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // The host activity parses this text back with DateUtils.parseLongDate when it saves, so
        // it must stay in the getLongDate format.
        deliveryDateText.setText(DateUtils.getLongDate(getActivity(), cal.getTime(), false));
    }

    @Override
    public void onResume() {
        super.onResume();

        // getLong yields 0 when the key is absent, and the lookup below then decides whether the
        // form closes.
        shipmentId = getArguments().getLong("key_shipment_id");
        getArguments().getLong("key_order_id");

        Objects.requireNonNull(database);
        Shipment shipment = SliceDB.shipmentDao.getShipmentByHref(shipmentId);
        Timber.tag("EditShipmentFragment").v("updateViews " + shipmentId + "/" + shipment);

        // A missing or deleted shipment closes the form before any view is touched.
        if (shipment == null || shipment.isDeleted()) {
            Timber.tag("EditShipmentFragment").v("finished");
            popBackStackIfNeeded();
            return;
        }

        // A fresh scan takes priority: the field and carrier follow the scanned number, and
        // clearing it stops a later resume from applying it again.
        if (!TextUtils.isEmpty(scannedTrackingNumber)) {
            trackingNumberInput.setText(scannedTrackingNumber);

            UIHelper.selectShipperSpinnerByTrackingNumber(carrierSpinner, scannedTrackingNumber);
            scannedTrackingNumber = null;
        }
        else if (!formFilled) {
            if (!TextUtils.isEmpty(shipment.getTrackingNumber())) {
                trackingNumberInput.setText(shipment.getTrackingNumber());
            }

            Objects.requireNonNull(database);
            UIHelper.populateShipperSpinner(getActivity(),
                    carrierSpinner,
                    shipment.getShipper() != null ?
                            shipment.getShipper().getName() : null,
                    SliceDB.shipperDao.getAllShippers());
        }

        // Later resumes stop here, so user changes to description, status and date survive, for
        // example after returning from the scanner.
        if (formFilled) {
            return;
        }
        formFilled = true;

        if (!TextUtils.isEmpty(shipment.getDescription())) {
            descriptionInput.setText(
                    shipment.getDescription());
        }

        String selectedStatus = ShipmentHelper.getStatusText(getActivity(), shipment);
        String[] status = getResources().getStringArray(R.array.shipment_status_array);
        // The status is selected by matching its display text against the status array, and with
        // no match the spinner keeps its current selection.
        for (int i = 0; i < status.length; i++) {
            if (status[i].equals(selectedStatus)) {
                statusSpinner.setSelection(i);
                break;
            }
        }

        // For a delivered shipment the stored received date is shown, and today is shown when that
        // date fails to parse. The picker is attached here only when a date is stored.
        if (shipment.getStatus().getCode() == Shipment.ShipmentStatus.DELIVERED.getValue()) {
            deliveryDateRow.setVisibility(View.VISIBLE);
            String receivedDate = shipment.getReceivedDate();
            if (receivedDate != null) {
                try {
                    deliveryDateText.setText(DateUtils.getLongDate(getActivity(), DateUtils.parse(receivedDate), false));
                } catch (Exception e) {
                    deliveryDateText.setText(DateUtils.getLongDate(getActivity(), new Date(), false));
                }
                deliveryDateText.setOnClickListener(new ShipmentDatePickerClickListener(this));
            }
        }
        else {
            deliveryDateRow.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the fragment is started, so events posted after onStop are
        // not delivered to it.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateShipmentJob.UpdatedShipmentEvent event) {
        // Added only means the job was queued, so it is ignored until a final status arrives.
        if (event.getStatus() == BaseJob.Status.Added) {
            return;
        }
        Timber.tag("EditShipmentFragment").v("on UpdatedShipmentEvent");

        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);

        // Run means the save succeeded, so the activity closes. Cancelled keeps the form open with
        // an error, and any other status only dismisses the dialog.
        if (event.getStatus() == BaseJob.Status.Run) {
            Toast.makeText(getActivity(), R.string.your_shipment_been_updated, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        else if (event.getStatus() == BaseJob.Status.Cancelled) {
            showErrorDialog(getString(R.string.error_save_shipment), null);
        }

        if (analyticsEvent != null) {
            // "Saved" is "True" only for Run, and every other non-Added status records "False".
            analyticsEvent.set("Saved",
                    event.getStatus() == BaseJob.Status.Run ? "True" : "False");
            amplitudeHelper.trackEventWithProperties("Edited", analyticsEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlertDialogFragment.AlertDialogEvent event) {
        // Request code 1 returns focus to the tracking number field, and all other codes are
        // ignored.
        switch (event.getRequestCode()) {
            case 1:
                trackingNumberInput.requestFocus();
                break;
        }
    }
}
