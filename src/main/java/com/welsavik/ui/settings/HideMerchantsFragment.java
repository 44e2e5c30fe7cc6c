/*
 * Settings screen listing every merchant so the user can mark some as hidden. On creation it reads
 * the merchants table into an array, sorts it by name and hands it to a MerchantAdapter, which the
 * list view shows once the layout is inflated. When an application fetch completes, the adapter's
 * hidden set is reloaded from the application DAO and the list is redrawn. On pause the
 * application is pushed through the controller and an UpdatedPreferencesUIEvent is posted.
 * Registering in onStart and unregistering in onStop limits event delivery to the started state.
 */
package com.welsavik.ui.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.dao.MerchantDao2;
import app.di3.ActivityComponentImpl;
import app.refund.MerchantAdapter;

import com.welsavik.R;
import com.welsavik.common.model.Merchant;
import com.welsavik.database.SliceDB;
import com.welsavik.network.controller.ApplicationController;
import com.welsavik.network.job.application.FetchApplicationJob;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.event.UpdatedPreferencesUIEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.inject.Inject;

import timber.log.Timber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HideMerchantsFragment extends BaseFragment {
    private final String TAG = "HideMerchantsFragment";
    @Inject public ApplicationController applicationController;
    public ListView merchantListView;
    public MerchantAdapter merchantAdapter;

    public HideMerchantsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDI();
        // A retained instance keeps the adapter and its loaded merchants across configuration
        // changes, so onCreate and this query are not repeated on rotation.
        setRetainInstance(true);
        MerchantDao2 merchantDao = SliceDB.merchantDao;
        Cursor cursor;
        // A failed query leaves the cursor null, which yields an empty list rather than an
        // exception.
        try {
            cursor = merchantDao.helper.getWritableDatabase()
                    .query("merchants", null, null, null, null, null, "merchant_name ASC");
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        ArrayList list = new ArrayList<>();
        if (cursor != null) {
            // An error while reading rows keeps the merchants read so far, and the cursor is
            // closed in every case.
            try {
                while (cursor.moveToNext()) {
                    list.add(merchantDao.readMerchant(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
            } finally {
                cursor.close();
            }
        }
        Merchant[] merchants = (Merchant[]) list.toArray(new Merchant[0]);
        // Merchants without a name sort last.
        Arrays.sort(merchants, new Comparator<Merchant>() {
            @Override
            public int compare(Merchant merchant, Merchant other) {
                String name = merchant.getName();
                String otherName = other.getName();
                if (name == null) {
                    return otherName == null ? 0 : 1;
                }
                if (otherName == null) {
                    return -1;
                }
                // Case is ignored here, unlike the SQL order: names "beta", null and "Alpha" end
                // up as "Alpha", "beta", then null.
                return name.compareToIgnoreCase(otherName);
            }
        });
        // The adapter receives a resizable ArrayList copy, since the list from Arrays.asList alone
        // has a fixed size.
        merchantAdapter = new MerchantAdapter(getActivity(), R.layout.settings_merchant_item,
                new ArrayList<>(Arrays.asList(merchants)), database);
        merchantAdapter.setNotifyOnChange(true);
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
        View layout = inflater.inflate(R.layout.fragment_hide_merchants, container, false);

        merchantListView = (ListView) layout.findViewById(R.id.merchant_list);
        merchantListView.setAdapter(merchantAdapter);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it changes adapter state and redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FetchApplicationJob.FetchedApplicationEvent event) {
        merchantAdapter.hiddenMerchants = SliceDB.applicationDao.getHiddenMerchants();
        merchantAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.tag(TAG).v("update hidden merchants on pause");
        // Called on every pause, whether or not anything changed, and followed by the
        // preferences-updated event.
        applicationController.putApplication();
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
}
