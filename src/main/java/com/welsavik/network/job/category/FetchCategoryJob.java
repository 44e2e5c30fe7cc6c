/*
 * Downloads the category list from the category API service, writes each category into the local
 * category table by its key, and reports the outcome on the event bus as a FetchedCategoriesEvent.
 * onRun posts success with the fetched list, and onCancel posts failure with a null list. Retrofit
 * failures are turned into the base class's network exception.
 */
package com.welsavik.network.job.category;

import app.dao.CategoryDao;

import com.welsavik.common.model.Category;
import com.welsavik.network.job.BaseJob;

import java.util.List;

import timber.log.Timber;

import retrofit.RetrofitError;

public class FetchCategoryJob extends BaseJob {
	public static final String TAG = "FetchCategoryJob";

	public FetchCategoryJob(int priority) {
		super(createDefaultParams(priority));
	}

	@Override
	public void onAdded() {
		Timber.tag(TAG).v("onAdded");
	}

	@Override
	public void onCancel(int i, Throwable throwable) {
		mEventBus.post(new FetchedCategoriesEvent(false,null));
	}

	@Override
	public void onRun() throws Throwable {
		try {
			// A null result skips the upsert loop but is still posted as success, so subscribers
			// must allow a successful event whose list is null.
			List<Category> result = mApiServiceFactory.provideCategoryService().getCategories().getResult();
			if (result != null) {
				for (Category category : result) {
					CategoryDao categoryDao = mDaoFactory.getCategoryDao();
					categoryDao.upsert(category.getKey(), categoryDao.toValues(category));
				}
			}
			// The list is posted only after every category has been upserted, so a subscriber
			// reading the local table sees the new rows.
			mEventBus.post(new FetchedCategoriesEvent(true, result));
		} catch (RetrofitError retrofitError) {
			throw createNetworkException(retrofitError);
		}
	}

	@Override
	public int getRetryLimit() {
		return 3;
	}

	public static class FetchedCategoriesEvent {
		private final boolean mSuccess;
		private final List<Category> mCategories;

		public FetchedCategoriesEvent(boolean success, List<Category> categories) {
			this.mSuccess = success;
			this.mCategories = categories;
		}

		public List<Category> getCategories() {
			return mCategories;
		}

		public boolean isSuccess() {
			return mSuccess;
		}
	}
}
