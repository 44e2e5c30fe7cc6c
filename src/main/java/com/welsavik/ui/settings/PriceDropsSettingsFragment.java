/*
 * Shows and edits the price-drop settings stored in the current application record: a checkbox for
 * automatic refund requests and an edit field for a minimum price. onCreate takes its dependencies
 * from the hosting activity's component, starts an application fetch on a fresh start and
 * registers on the event bus. Fetch and put completion events then call refreshSettings, which
 * reads the stored preferences map and writes it into both views. Checking the box while the
 * stored flag is off opens an AutoRefundDialog, and declining that dialog unchecks the box again.
 * refreshSettings dereferences both view fields, so it relies on onCreateView having assigned
 * them.
 */
package com.welsavik.ui.settings;

import timber.log.Timber;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.di3.ActivityComponentImpl;
import app.refund.AutoRefundDialog;

import com.welsavik.R;
import com.welsavik.common.model.Application;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.common.utils.Utilities;
import com.welsavik.network.controller.ApplicationController;
import com.welsavik.network.job.application.FetchApplicationJob;
import com.welsavik.network.job.application.PutApplicationJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PriceDropsSettingsFragment extends BaseFragment implements AutoRefundDialog.RefundDecisionListener {

    //---------------------- START

    public static final int PRICE_DROP_NONE = 0;

    /**
     * Filled in onCreate from the activity's component, like the other dependencies, not by a
     * members injector.
     */
    @Inject
    public ApplicationController applicationController;
    /**
     * Both views are assigned in onCreateView; the checkbox is read by refreshSettings and
     * onRefundDeclined, the price field by refreshSettings and PriceDropsFocusReceiver.
     */
    public CheckBox autoRequestCheckBox;
    public EditText minPriceInput;

    @Override
    public void onRefundDeclined() {
        // Unchecking fires AutoRequestCheckedChangeListener with isChecked false, so no new dialog
        // opens.
        autoRequestCheckBox.setChecked(false);
    }

    @Override
    public void onRefundConfirmed() {

    }

    //---------------------- START

    /**
     * Constructor
     */
    public PriceDropsSettingsFragment() {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inject the dependencies provided by the activity's component
        ActivityComponentImpl component = ((BaseActivity) getActivity()).activityComponent;
        // The context and job manager results are only checked for null and are not kept.
        Objects.requireNonNull(component.appComponent.getContext(), "Cannot return null from a non-@Nullable component method");
        eventBus = Objects.requireNonNull(component.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = Objects.requireNonNull(component.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getJobManager(), "Cannot return null from a non-@Nullable component method");
        appConfig = Objects.requireNonNull(component.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        database = Objects.requireNonNull(component.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        picasso = Objects.requireNonNull(component.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        preferences = Objects.requireNonNull(component.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(component.appComponent.getUserController(), "Cannot return null from a non-@Nullable component method");
        sessionManager = Objects.requireNonNull(component.appComponent.getSessionManager(), "Cannot return null from a non-@Nullable component method");
        applicationController = Objects.requireNonNull(component.appComponent.getApplicationController(), "Cannot return null from a non-@Nullable component method");
        // A retained instance skips onCreate on configuration changes, so the fetch and the bus
        // registration below happen once per instance.
        setRetainInstance(true);
        // A null state means a fresh start; after a restore from saved state no fetch is started
        // here.
        if (savedInstanceState == null) {
            applicationController.fetchApplication();
        }
        // Registration lasts until onDestroy, so the handlers below run whenever a put or fetch
        // job posts its event.
        eventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings_price_drops, container, false);
        autoRequestCheckBox = (CheckBox) view.findViewById(R.id.auto_request);
        autoRequestCheckBox.setOnCheckedChangeListener(new AutoRequestCheckedChangeListener());
        minPriceInput = (EditText) view.findViewById(R.id.price_drops_min);
        minPriceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action hides the keyboard; returning false lets the editor's
                // default handling of the action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    UIHelper.hideKeyboard(getActivity());
                }
                return false;
            }
        });
        // Fills the newly inflated views from the stored application preferences.
        refreshSettings();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.tag("PriceDropsFragment").v("onDestroy");
        eventBus.unregister(this);
    }

    /**
     * Delivered on the main thread, which refreshSettings needs because it writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PutApplicationJob.PutApplicationEvent event) {
        Timber.tag("PriceDropsFragment").v("PutApplicationJob.PutApplicationEvent ");
        refreshSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchApplicationJob.FetchedApplicationEvent event) {
        refreshSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //---------------------- UTILITY METHODS

    public final void refreshSettings() {
        // A missing application gives an empty map, so the defaults below apply: box unchecked and
        // a minimum of 500.
        Map<String, Object> prefs = null;
        Application app = database.applicationDao.getCurrentApplication();
        if (app != null) {
            prefs = app.getPreferences();
        } else {
            prefs = new HashMap<>();
        }
        Object autoRequestValue = prefs.get("autoRequestRefunds");
        // An absent key reads as false; a stored value of a type other than Boolean fails the cast
        // with ClassCastException.
        boolean autoRequest = autoRequestValue != null && (Boolean) autoRequestValue;
        // This fires AutoRequestCheckedChangeListener, but since isChecked then equals the stored
        // value, its dialog condition is false and nothing opens.
        autoRequestCheckBox.setChecked(autoRequest);
        Object minPriceRaw = prefs.get("priceDropMinValue");
        // The raw number goes through Utilities.formatPrice before display; a missing value falls
        // back to 500.
        int minPriceValue = minPriceRaw != null ? (Integer) minPriceRaw : 500;
        minPriceInput.setText(Utilities.formatPrice(minPriceValue, true));
        // Puts the cursor after the last character of the formatted text, so typing continues at
        // the end.
        int pos = minPriceInput.length();
        Editable etext = minPriceInput.getText();
        Selection.setSelection(etext, pos);
    }

    //---------------- INTERNAL CLASSES

    private class AutoRequestCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Reads the stored flag afresh on each change and opens the dialog only when the box turns
         * on while the stored flag is off; turning it off, or on when already stored on, does
         * nothing here.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Map<String, Object> prefs = null;
            Application app = database.applicationDao.getCurrentApplication();
            if (app != null) {
                prefs = app.getPreferences();
            } else {
                prefs = new HashMap<>();
            }
            Object autoRequestValue = prefs.get("autoRequestRefunds");
            boolean autoRequest = autoRequestValue != null && (Boolean) autoRequestValue;
            if (isChecked && !autoRequest) {
                // The fragment itself is passed as the listener, so a decline lands in
                // onRefundDeclined and unchecks the box.
                new AutoRefundDialog(getActivity(), PriceDropsSettingsFragment.this).show();
            }
        }
    }


}
