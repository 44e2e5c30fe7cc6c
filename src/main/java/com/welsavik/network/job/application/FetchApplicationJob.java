/*
 * Downloads one application from the server, stores it through the application DAO and announces
 * it on the event bus. For application id 1 it first reads the stored copy and carries over
 * hidden-merchant entries that point at the unsupported merchant, so those entries survive the
 * overwrite. Network failures surface as the base job's network exception, with a retry limit of
 * three, and cancellation posts a failed event with no application.
 */
package com.welsavik.network.job.application;

import com.welsavik.common.model.Application;
import com.welsavik.common.model.Merchant;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ApplicationResponse;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import retrofit.RetrofitError;

/**
 * @see Application
 */
public class FetchApplicationJob extends BaseJob {

    public static final String TAG = "FetchApplicationJob";

    public final long mApplicationId;

    public FetchApplicationJob(int priority, long applicationId) {
        super(createDefaultParams(priority));

        mApplicationId = applicationId;
    }

    @Override
    public void onAdded() {
        Timber.tag(TAG).v("onAdded");
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new FetchedApplicationEvent(false, null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            ApplicationResponse response = mApiServiceFactory.provideApplicationService()
                    .getApplication(mApplicationId);
            Application application = response.getResult();

            // carry hidden unsupported-merchant entries over from the stored application
            if (mApplicationId == 1) {
                // Read before saveApplication below, because saving the fetched copy replaces the
                // stored one this step takes its entries from.
                Application oldApplication = mDaoFactory.getApplicationDao().getApplication(mApplicationId);

                ArrayList<String> blackList = new ArrayList<>();

                if (oldApplication != null) {
                    String unsupportedMerchantId = "/merchants/" + Merchant.UNSUPPORTED_MERCHANT_ID;
                    // The preferences value is cast unchecked to a list of strings; a missing key
                    // gives null and the stored copy then contributes nothing.
                    List<String> hiddenMerchants = (List<String>) oldApplication.getPreferences().get("hiddenMerchants");
                    if (hiddenMerchants != null) {
                        for (String h : hiddenMerchants) {
                            // Substring match: any entry containing "/merchants/" followed by the
                            // unsupported id qualifies, whether the path ends there or has more
                            // segments after it.
                            if (h.indexOf(unsupportedMerchantId) > -1) {
                                blackList.add(h);
                            }
                        }
                    }
                }

                Timber.tag(TAG).v("unsupportedMerchants " + blackList);

                if (blackList.size() > 0) {
                    // If the fetched preferences have no list, a new one is put into the map first
                    // so the additions end up in what gets saved. Entries are appended as they
                    // are, without checking the fetched list, so one the server already returned
                    // appears twice.
                    List<String> hiddenMerchants = (List<String>) application.getPreferences().get("hiddenMerchants");
                    if (hiddenMerchants == null) {
                        hiddenMerchants = new ArrayList<>();
                        application.getPreferences().put("hiddenMerchants", hiddenMerchants);
                    }

                    for (String s : blackList) {
                        hiddenMerchants.add(s);
                    }
                }
            }

            mDaoFactory.getApplicationDao().saveApplication(application);
            mEventBus.post(new FetchedApplicationEvent(true, application));
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    public static class FetchedApplicationEvent {
        private final boolean mSuccess;
        private final Application mApplication;

        public FetchedApplicationEvent(boolean success, Application application) {
            mSuccess = success;
            mApplication = application;
        }

        public Application getApplication() {
            return mApplication;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

}
