/*
 * Registers a device identifier with the server through the device identifier service, sending the
 * id type, identifier and application href held in the job's public fields. A
 * CreatedDeviceIdentifierEvent(true) is posted once the call returns, and onCancel posts the false
 * event. Retrofit failures become the base class's network exception.
 */
package com.welsavik.network.job.device;

import com.welsavik.network.job.BaseJob;

import timber.log.Timber;

import retrofit.RetrofitError;

public class CreateDeviceIdentifierJob extends BaseJob {
	/**
	 * The tag string differs from the class name, so log lines from this job appear under
	 * PostDeviceIdentifierJob.
	 */
	public static final String TAG = "PostDeviceIdentifierJob";

	public String mIdType;
	public String mIdentifier;
	public String mApplicationHref;

	public CreateDeviceIdentifierJob(int priority, String idType, String identifier, String applicationHref) {
		super(createDefaultParams(priority));

		this.mIdType = idType;
		this.mIdentifier = identifier;
		this.mApplicationHref = applicationHref;
	}

	@Override
	public void onAdded() {
		Timber.tag(TAG).v("onAdded");
	}

	@Override
	public void onCancel(int i, Throwable throwable) {
		mEventBus.post(new CreatedDeviceIdentifierEvent(false));
	}

	@Override
	public void onRun() throws Throwable {
		try {
			mApiServiceFactory.provideDeviceIdentifierService().addDeviceIdentifier(mIdType, mIdentifier, mApplicationHref);
			mEventBus.post(new CreatedDeviceIdentifierEvent(true));
		} catch (RetrofitError retrofitError) {
			throw createNetworkException(retrofitError);
		}
	}

	@Override
	public int getRetryLimit() {
		return 3;
	}

	public static class CreatedDeviceIdentifierEvent {
		private final boolean mSuccess;

		public CreatedDeviceIdentifierEvent(boolean success) {
			this.mSuccess = success;
		}

		public boolean isSuccess() {
			return mSuccess;
		}
	}
}
