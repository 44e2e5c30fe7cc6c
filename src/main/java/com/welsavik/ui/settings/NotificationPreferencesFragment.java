/*
 * Settings screen with four notification toggles: shipped, out for delivery, delivered and price
 * drop. Unlike the hide-free screen, it keeps no local preference copy. The boxes are read from
 * and written to the preference map of the stored application record with id 1. They are filled
 * when the view is built and again when an application fetch finishes while the fragment is
 * started. On pause the four states are saved to that record and pushed through the application
 * controller.
 */
package com.welsavik.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.di3.ActivityComponentImpl;

import com.welsavik.R;
import com.welsavik.common.model.Application;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.ApplicationController;
import com.welsavik.network.job.application.FetchApplicationJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationPreferencesFragment extends BaseFragment {
    private final String TAG = "NPFragment";
    @Inject public ApplicationController applicationController;
    public CheckBox shippedCheckBox;
    public CheckBox outForDeliveryCheckBox;
    public CheckBox deliveredCheckBox;
    public CheckBox priceDropCheckBox;

    public NotificationPreferencesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns applicationController and the inherited eventBus, so it must come before the
        // fetch below and the registration in onStart.
        setupDI();
        // Fetch only on first creation, not when restored from saved state.
        if (savedInstanceState == null) {
            applicationController.fetchApplication();
        }
    }

    private void setupDI() {
        ActivityComponentImpl activityComponent = ((BaseActivity) getActivity()).activityComponent;
        // Provisions without a field here are still requested from the component.
        activityComponent.appComponent.getContext();
        eventBus = activityComponent.appComponent.getEventBus();
        amplitudeHelper = activityComponent.appComponent.getAmplitudeHelper();
        activityComponent.appComponent.getJobManager();
        appConfig = activityComponent.appComponent.getAppConfig();
        database = activityComponent.appComponent.getDatabase();
        picasso = activityComponent.appComponent.getPicasso();
        preferences = activityComponent.appComponent.getPreferences();
        activityComponent.appComponent.getAmplitudeHelper();
        webAuthListener = activityComponent.appComponent.getWebAuthListener();
        applicationController = activityComponent.appComponent.getApplicationController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_notification_preferences, container, false);

        shippedCheckBox = (CheckBox) layout.findViewById(R.id.shipped);
        outForDeliveryCheckBox = (CheckBox) layout.findViewById(R.id.out_for_dilevery);
        deliveredCheckBox = (CheckBox) layout.findViewById(R.id.delivered);
        priceDropCheckBox = (CheckBox) layout.findViewById(R.id.price_drop);

        syncCheckBoxes();

        return layout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchApplicationJob.FetchedApplicationEvent event) {
        syncCheckBoxes();
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.tag(TAG).v("update notification settings on pause");
        Application application = SliceDB.applicationDao.getApplication(1L);
        // With no record 1, the checkbox states are not stored anywhere.
        if (application != null) {
            Map<String, Object> prefs = application.getPreferences();
            // Keys must match those read in syncCheckBoxes, or a saved toggle would come back
            // unchecked.
            prefs.put("enableShipmentNotification", shippedCheckBox.isChecked());
            prefs.put("enableOutForDeliveryNotification", outForDeliveryCheckBox.isChecked());
            prefs.put("enableDeliveredNotification", deliveredCheckBox.isChecked());
            prefs.put("enablePriceDropNotification", priceDropCheckBox.isChecked());
            SliceDB.applicationDao.saveApplication(application);
            applicationController.putApplication();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    /**
     * Turns a raw preference value into a checkbox state: a missing key gives false and logs a
     * warning, and any non-Boolean value throws ClassCastException from the cast.
     */
    public boolean parsePreference(Object v) {
        if (v == null) {
            Timber.tag(TAG).w("null pref " + v);
            return false;
        } else {
            return (Boolean) v;
        }
    }

    public void syncCheckBoxes() {
        // An empty map is used when record 1 is missing, so every box then shows unchecked.
        Map<String, Object> prefs = new HashMap<>();
        Application application = SliceDB.applicationDao.getApplication(1L);
        if (application != null) {
            prefs = application.getPreferences();
        }
        shippedCheckBox.setChecked(parsePreference(prefs.get("enableShipmentNotification")));
        outForDeliveryCheckBox.setChecked(parsePreference(prefs.get("enableOutForDeliveryNotification")));
        deliveredCheckBox.setChecked(parsePreference(prefs.get("enableDeliveredNotification")));
        priceDropCheckBox.setChecked(parsePreference(prefs.get("enablePriceDropNotification")));
    }
}
