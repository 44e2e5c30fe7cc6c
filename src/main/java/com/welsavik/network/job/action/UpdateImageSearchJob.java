package com.welsavik.network.job.action;

import com.welsavik.common.model.SearchedImage;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.response.ImageSearchResponse;

import java.util.List;

import timber.log.Timber;

import retrofit.RetrofitError;

public class UpdateImageSearchJob extends BaseJob {

    public static final String TAG = "UpdateImageSearchJob";

    /**
     * These fields are not transient, so the search parameters persist with the job and survive a
     * restart.
     */
    public String mQuery;
    public String mDomain;
    public int mOffset;
    public int mLimit;

    @Override
    public void onAdded() {
        Timber.tag(TAG).v("onAdded");
    }

    public static class UpdatedImageSearchEvent {
        private final List<SearchedImage> mImageList;
        private final boolean mSuccess;

        public UpdatedImageSearchEvent(boolean success, List<SearchedImage> imageList) {
            mSuccess = success;
            mImageList = imageList;
        }

        public List<SearchedImage> getImageList() {
            return mImageList;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    @Override
    public void onRun() throws Throwable {
        try {
            ImageSearchResponse response = mApiServiceFactory.provideImageService().imageSearch(mQuery,
                    mDomain, mOffset, mLimit);
            mEventBus.post(new UpdatedImageSearchEvent(true, response.getResult()));
        } catch (RetrofitError cause) {
            throw createNetworkException(cause);
        }
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
        // The list is null on failure. Check isSuccess before calling getImageList.
        mEventBus.post(new UpdatedImageSearchEvent(false, null));
    }

    @Override
    public int getRetryLimit() {
        return RETRY_LIMIT;
    }

    /**
     * The constructor is private, so instances come only from Builder.
     */
    private UpdateImageSearchJob(@Priority int priority, String query, String domain, int offset,
            int limit) {
        super(createDefaultParams(priority, TAG));

        mQuery = query;
        mDomain = domain;
        mOffset = offset;
        mLimit = limit;
    }

    /**
     * Unset fields keep Java defaults: priority, offset and limit are 0, and query and domain are
     * null. A priority of 0 matches neither UI_HIGH nor BACKGROUND.
     */
    public static class Builder {

        private int priority;
        private String query;
        private String domain;
        private int offset;
        private int limit;

        public Builder() {
        }

        public UpdateImageSearchJob build() {
            return new UpdateImageSearchJob(priority, query, domain, offset, limit);
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setPriority(@Priority int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }
    }
}
