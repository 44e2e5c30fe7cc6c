/*
 * Downloads the provider list from the server, saves each provider through the provider DAO, and
 * then posts a FetchedProvidersEvent on the event bus. A RetrofitError during the run is rethrown
 * as the base job's network exception. The cancel callback posts a failed event with no list, so
 * subscribers receive an event on both the success path and the cancel path.
 */
package com.welsavik.network.job.provider;

import com.welsavik.common.model.Provider;
import com.welsavik.network.job.BaseJob;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Fetches the providers from the server and stores them in the DB.
 */

public class FetchProviderJob extends BaseJob {

    public static final String TAG = "FetchProviderJob";

    public FetchProviderJob(int priority) {
        super(BaseJob.createDefaultParams(priority));
    }

    @Override
    public int getRetryLimit() {
        // A failed run may be retried up to three times before the job is cancelled.
        return 3;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        try {
            List<Provider> providerList = mApiServiceFactory.provideProviderService().getProviders(false).getResult();
            // A null result saves nothing, but the success event is still posted, with a null
            // list.
            if (providerList != null) {
                for (Provider provider : providerList) {
                    mDaoFactory.getProviderDao().saveProvider(provider);
                }
            }
            mEventBus.post(new FetchedProvidersEvent(true, providerList));
        } catch (RetrofitError error) {
            throw createNetworkException(error);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // Cancellation carries no data, so subscribers must check isSuccess before reading the
        // list.
        mEventBus.post(new FetchedProvidersEvent(false, null));
    }

    public static class FetchedProvidersEvent {
        private final List<Provider> mProviders;

        private final boolean mSuccess;

        public FetchedProvidersEvent(boolean success, List<Provider> providers) {
            mSuccess = success;
            mProviders = providers;
        }

        public List<Provider> getProviders() {
            return mProviders;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }
}
