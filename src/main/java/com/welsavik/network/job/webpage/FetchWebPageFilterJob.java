/*
 * Downloads the web page filter list, saves each filter through the filter DAO, then posts
 * FetchedWebPageFiltersEvent with the list. Cancellation posts success false with a null list.
 * Retrofit errors are rewrapped by createNetworkException so that the base job can handle them.
 */
package com.welsavik.network.job.webpage;

import com.welsavik.common.model.WebPageFilter;
import com.welsavik.network.job.BaseJob;

import java.util.List;

import retrofit.RetrofitError;

public class FetchWebPageFilterJob extends BaseJob {

    public static final String TAG = "FecchWPFJob";

    public static class FetchedWebPageFiltersEvent {
        private final boolean mSuccess;
        private final List<WebPageFilter> mWebPageFilters;

        public FetchedWebPageFiltersEvent(boolean success, List<WebPageFilter> webPageFilters) {
            mSuccess = success;
            mWebPageFilters = webPageFilters;
        }

        public List<WebPageFilter> getWebPageFilters() {
            return mWebPageFilters;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    public FetchWebPageFilterJob(int priority) {
        super(createDefaultParams(priority));
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.post(new FetchedWebPageFiltersEvent(false, null));
    }

    @Override
    public int getRetryLimit() {
        return 3;
    }

    @Override
    public void onRun() throws Throwable {
        try {
            List<WebPageFilter> webPageFilters = mApiServiceFactory.provideWebPageFilterService().getWebPageFilters()
                    .getResult();
            // A null list stores nothing but is still reported as success.
            if (webPageFilters != null) {
                for (WebPageFilter webPageFilter : webPageFilters) {
                    // Each filter is saved with a separate call, in list order, with no enclosing
                    // transaction here.
                    mDaoFactory.getWebPageFilterDao().saveFilter(webPageFilter);
                }
            }
            mEventBus.post(new FetchedWebPageFiltersEvent(true, webPageFilters));
        } catch (RetrofitError e) {
            throw createNetworkException(e);
        }
    }
}
