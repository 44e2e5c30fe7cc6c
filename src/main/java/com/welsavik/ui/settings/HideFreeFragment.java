/*
 * Settings screen with three checkboxes for hiding free items: all orders, mobile apps, and books
 * and music. The boxes are loaded from local preferences when the view is built. They are loaded
 * again whenever an application fetch finishes while the fragment is started and registered on the
 * event bus. On pause the current states are written both to local preferences and to the
 * preference map of the stored application record with id 1. That record is saved and then pushed
 * through the application controller, and other screens are told through an
 * UpdatedPreferencesUIEvent that preferences changed.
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
import com.welsavik.ui.event.UpdatedPreferencesUIEvent;

import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HideFreeFragment extends BaseFragment {
    @Inject public ApplicationController applicationController;
    public CheckBox everythingCheckBox;
    public CheckBox mobileAppCheckBox;
    public CheckBox bookAndMusicCheckBox;

    public HideFreeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before fetchApplication below, since it assigns applicationController along
        // with the inherited eventBus and preferences fields.
        setupDI();
        setRetainInstance(true);
        // Fetch only on first creation; a recreation with saved state skips it.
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
        View layout = inflater.inflate(R.layout.fragment_hide_free, container, false);

        everythingCheckBox = (CheckBox) layout.findViewById(R.id.everything);
        mobileAppCheckBox = (CheckBox) layout.findViewById(R.id.mobile_app);
        bookAndMusicCheckBox = (CheckBox) layout.findViewById(R.id.booke_and_music);

        syncCheckBoxes();

        return layout;
    }

    /**
     * Delivered on the main thread because it touches the checkboxes, and only arrives between
     * onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchApplicationJob.FetchedApplicationEvent event) {
        syncCheckBoxes();
    }

    @Override
    public void onPause() {
        super.onPause();
        preferences.setHideFree(everythingCheckBox.isChecked());
        preferences.setHideFreeMobileApp(mobileAppCheckBox.isChecked());
        preferences.setHideFreeMusicBook(bookAndMusicCheckBox.isChecked());
        // When record 1 is absent, only local preferences change and nothing is pushed.
        Application application = SliceDB.applicationDao.getApplication(1L);
        if (application != null) {
            Map<String, Object> prefs = application.getPreferences();
            // Map keys differ from the checkbox names: everything maps to hideFreeOrders, books
            // and music to hideFreeMedia, and mobile apps to hideFreeMobileApps.
            prefs.put("hideFreeOrders", everythingCheckBox.isChecked());
            prefs.put("hideFreeMedia", bookAndMusicCheckBox.isChecked());
            prefs.put("hideFreeMobileApps", mobileAppCheckBox.isChecked());
            // Saved locally before putApplication is called, so the stored record already holds
            // the new values at that point.
            SliceDB.applicationDao.saveApplication(application);
            applicationController.putApplication();
        }
        eventBus.post(new UpdatedPreferencesUIEvent());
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

    public final void syncCheckBoxes() {
        everythingCheckBox.setChecked(preferences.getHideFree());
        mobileAppCheckBox.setChecked(preferences.getHideFreeMobileApp());
        bookAndMusicCheckBox.setChecked(preferences.getHideFreeMusicBook());
    }
}
