/*
 * Collects a tracking number and carrier for a new shipment, tied either to an order passed in the
 * fragment arguments or, when no order is given, to a description the user types. onCreate takes
 * its collaborators from the hosting activity's component and reads the arguments. onCreateView
 * builds the inputs, prefills the tracking number and carrier from the activity's intent extras,
 * and fills the carrier spinner from the shipper table. A barcode scan started from the button
 * comes back through onActivityResult and fills the same field and spinner. A CreateShipmentJob
 * result arrives as an EventBus event, received only between onStart and onStop; it closes the
 * progress dialog, reports the outcome, and finishes the activity on success.
 */
package com.welsavik.ui.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.amazon.login.WebAuthListener;
import app.di3.ActivityComponentImpl;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.common.model.Item;
import com.welsavik.common.model.Order;
import com.welsavik.common.model.Shipper;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.BarcodeHelper;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.network.controller.ShipmentController;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.shipment.CreateShipmentJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddShipmentFragment extends BaseFragment {

    /**
     * Assigned by hand in onCreate from the activity's component, so it is set before any view or
     * event code runs.
     */
    @Inject
    public ShipmentController shipmentController;
    public EditText trackingNumberInput;
    public Spinner carrierSpinner;
    public View barcodeButton;
    /**
     * Read from the fragment arguments. It is null when no order was passed, and that makes the
     * description row visible in onCreateView.
     */
    public Order order;
    public ArrayList<Item> items;
    /**
     * Bundle.getInt returns 0 when the key is absent, so whenever arguments exist this becomes 0
     * rather than null.
     */
    public Integer shipmentStatus;
    /**
     * Set to true once a scan has filled the tracking number field.
     */
    public boolean barcodeScanned = false;
    public View descriptionLayout;
    public EditText descriptionInput;
    /**
     * Shared analytics properties. onEvent adds the Saved flag before sending the Shipment Added
     * event.
     */
    public AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();

    public AddShipmentFragment() {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null parse result or a cancelled scan shows the unreadable-barcode toast. The field and
        // spinner are left untouched in that case.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            String resultContents = result.getContents();
            // The scanned text replaces anything typed, and UIHelper then matches the spinner
            // selection to that number, so a scan overrides both inputs.
            trackingNumberInput.setText(resultContents);
            barcodeScanned = true;
            UIHelper.selectShipperSpinnerByTrackingNumber(carrierSpinner, resultContents);
        } else {
            Toast.makeText(getActivity(), R.string.unable_to_read_tracking_barcode, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast fails. Each dependency below is fetched
        // from the app component and null-checked, so a missing binding fails here rather than
        // later in the view or event code.
        ActivityComponentImpl activityComponent = ((BaseActivity) getActivity()).activityComponent;
        Objects.requireNonNull(activityComponent.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");
        EventBus bus = activityComponent.appComponent.getEventBus();
        Objects.requireNonNull(bus, "Cannot return null from a non-@Nullable component method");
        eventBus = bus;
        AmplitudeHelper helper = activityComponent.appComponent.getAmplitudeHelper();
        Objects.requireNonNull(helper, "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = helper;
        Objects.requireNonNull(activityComponent.appComponent.getJobManager(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(activityComponent.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        SliceAppConfig config = activityComponent.appComponent.getAppConfig();
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable component method");
        appConfig = config;
        SliceDB db = activityComponent.appComponent.getDatabase();
        Objects.requireNonNull(db, "Cannot return null from a non-@Nullable component method");
        database = db;
        Picasso picassoInstance = activityComponent.appComponent.getPicasso();
        Objects.requireNonNull(picassoInstance, "Cannot return null from a non-@Nullable component method");
        picasso = picassoInstance;
        Preferences prefs = activityComponent.appComponent.getPreferences();
        Objects.requireNonNull(prefs, "Cannot return null from a non-@Nullable component method");
        preferences = prefs;
        Objects.requireNonNull(activityComponent.appComponent.getScraperServiceFactory(), "Cannot return null from a non-@Nullable component method");
        WebAuthListener listener = activityComponent.appComponent.getWebAuthListener();
        Objects.requireNonNull(listener, "Cannot return null from a non-@Nullable component method");
        webAuthListener = listener;
        ShipmentController controller = activityComponent.appComponent.getShipmentController();
        Objects.requireNonNull(controller, "Cannot return null from a non-@Nullable component method");
        shipmentController = controller;
        // Arguments are optional. Without them, order, items and shipmentStatus stay null.
        Bundle bundle = getArguments();
        if (null != bundle) {
            order = (Order) bundle.getSerializable("key_order");
            // Unchecked cast of whatever Serializable was stored under key_items.
            items = (ArrayList<Item>) bundle.getSerializable("key_items");
            shipmentStatus = bundle.getInt("key_shipment_status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout parameters are not resolved
        // against the container. The fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_add_shipment, null, false);

        trackingNumberInput = (EditText) rootView.findViewById(R.id.editTextTrackingNumber);
        // AllCaps upper-cases each character typed or pasted. Filters also run on setText, so
        // scanned and prefilled numbers are upper-cased too.
        trackingNumberInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        trackingNumberInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only an actual Enter key event is handled. IME action buttons that deliver a
                // null event return false and fall through to default handling. Returning true
                // consumes the Enter, so no newline or further action follows.
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(trackingNumberInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        barcodeButton = rootView.findViewById(R.id.barcodeButton);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BarcodeHelper.scanBarcode(getActivity());
            }
        });

        descriptionLayout = rootView.findViewById(R.id.layoutDescription);
        descriptionInput = (EditText) rootView.findViewById(R.id.editTextDescription);
        // With an order, the description row is hidden. Otherwise it is shown and gets the same
        // Enter handling as the tracking field.
        if (order != null) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // hide keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the tracking field's window token. Both fields sit in the
                        // fragment's window, so this hides the keyboard opened for the
                        // description.
                        imm.hideSoftInputFromWindow(trackingNumberInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    }
                    return false;
                }
            });
        }

        carrierSpinner = (Spinner) rootView.findViewById(R.id.spinnerCarrier);

        // get bundle from activity for adding shipper and tracking #
        String shipperName = null;
        // These extras come from the activity's intent, not the fragment arguments, and can
        // prefill a shipper and tracking number.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            int shippedId = bundle.getInt("key_shipper_id");
            String trackingNumber = bundle.getString("key_tracking_number");
            // getInt yields 0 for a missing id, so 0 counts as absent, and both an id and a number
            // are required. Example: id 5 with a number sets the text and, if shipper 5 is stored,
            // passes its name for preselection. Id 0 changes nothing.
            if ((shippedId != 0) && trackingNumber != null) {
                // Only checks that onCreate set the database field. The DAO itself is read through
                // the static SliceDB.shipperDao.
                Objects.requireNonNull(database);
                Shipper shipper = SliceDB.shipperDao.getShipper(shippedId);
                if (shipper != null) {
                    shipperName = shipper.getName();
                }
                // The number is filled even when the shipper id matches nothing; in that case
                // shipperName stays null.
                trackingNumberInput.setText(trackingNumber);
            }
        }

        Objects.requireNonNull(database);
        // Runs on every view creation. shipperName is null unless the extras matched a stored
        // shipper.
        UIHelper.populateShipperSpinner(getActivity(), carrierSpinner, shipperName, SliceDB.shipperDao.getAllShippers());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so job events reach this fragment only while it is started. The
        // pairing also keeps EventBus from seeing a second registration of the same subscriber,
        // which it rejects.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateShipmentJob.CreatedShipmentEvent event) {
        // Added only means the job was queued, so it is ignored. Every other status closes the
        // progress dialog.
        if (event.getStatus() != BaseJob.Status.Added) {
            Timber.tag("AddShipmentFragment").v("on CreatedShipmentEvent");
            DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
            // Run means the job finished: confirm it and close the activity. Cancelled shows an
            // error dialog. Any other status only dismisses the dialog and is tracked.
            if (event.getStatus() == BaseJob.Status.Run) {
                Toast.makeText(getActivity(), R.string.your_shipment_been_added, Toast.LENGTH_LONG).show();
                // after job is finished, finish activity
                getActivity().finish();
            } else if (event.getStatus() == BaseJob.Status.Cancelled) {
                showErrorDialog(getString(R.string.error_add_shipment), null);
            }

            if (eventProperties != null) {
                // Saved is True only for Run. For example, a Cancelled job is sent as Saved False.
                eventProperties.set("Saved", (event.getStatus() == BaseJob.Status.Run) ? "True" : "False");
                amplitudeHelper.trackEventWithProperties("Shipment Added", eventProperties);
            }
        }
    }
}
