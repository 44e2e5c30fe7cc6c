/*
 * Fetches one email in two server calls, first its header record and then its raw content, and
 * keeps both in the local email table. onRun calls fetchEmailHeader, which saves the header
 * returned by the email service. Only when that header is non-null does it call fetchEmailBody,
 * which loads the local record for mEmailId, adds the MIME type and Base64 body, and saves it
 * again. A FetchedEmailEvent reports success only when a body ended up on the email, and Retrofit
 * errors become a NetworkException holding the HTTP status, or -1.
 */
package com.welsavik.network.job.email;

import android.util.Base64;

import com.welsavik.common.model.Email;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.NetworkException;

import timber.log.Timber;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public class FetchEmailJob extends BaseJob {

	public final String TAG = "FetchEmailJob";
	public long mEmailId = 0;

	public FetchEmailJob(int priority, long emailId) {
		super(createDefaultParams(priority));
		mEmailId = emailId;
	}

	@Override
	public void onAdded() {
	}

	/**
	 * Returns null without touching the DAO when the response has no result, which makes onRun
	 * skip the content request and post failure.
	 */
	public Email fetchEmailHeader() {
		Email result = mApiServiceFactory.provideEmailService().getEmail(mEmailId).getResult();
		if(result != null) {
			mDaoFactory.getEmailDao().saveEmail(result);
			return result;
		}
		return null;
	}

	public Email fetchEmailBody() {
		Timber.tag(TAG).v("fetchEmailBody");
		Response response = mApiServiceFactory.provideEmailService().getEmailContent(mEmailId);
		TypedInput typedInput = response.getBody();
		Timber.tag(TAG).v("mime type :" + response.getBody().mimeType());
		// The record is read from the DAO rather than reused from fetchEmailHeader, so the body is
		// added to what is stored locally; if the lookup returns null, nothing is saved and null
		// comes back.
		Email email = mDaoFactory.getEmailDao().getEmail(mEmailId);

		if (email != null) {
			email.setMimeType(typedInput.mimeType());
			if (typedInput instanceof TypedByteArray) {
				Timber.tag(TAG).v("body type TypedByteArray ");
				byte[] bytes = ((TypedByteArray) typedInput).getBytes();
				try {
					Timber.tag(TAG).v("body size in bytes " + bytes.length);
					email.setBody(Base64.encodeToString(bytes, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (typedInput instanceof TypedString) {
				Timber.tag(TAG).v("body type TypedString ");
				byte[] bytes = ((TypedString) typedInput).getBytes();
				try {
					Timber.tag(TAG).v("body size in bytes " + bytes.length);
					email.setBody(Base64.encodeToString(bytes, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (typedInput instanceof TypedFile) {
				Timber.tag(TAG).v("body type TypedFile ");
			}
			mDaoFactory.getEmailDao().saveEmail(email);
		}

		return email;
	}

	@Override
	public void onCancel(int i, Throwable throwable) {
		mEventBus.post(new FetchedEmailEvent(false));
	}

	@Override
	public void onRun() throws Throwable {
		try {
			Email email = fetchEmailHeader();
			Timber.tag(TAG).v("email " + email);
			if (email != null) {
				email=fetchEmailBody();
			}
			mEventBus.post(new FetchedEmailEvent(email!=null && email.getBody()!=null));
		} catch (RetrofitError retrofitError) {
			retrofitError.printStackTrace();
			if (retrofitError.getResponse() != null) {
				throw new NetworkException(retrofitError.getResponse().getStatus());
			} else {
				throw new NetworkException(-1);
			}
		}
	}

	@Override
	public int getRetryLimit() {
		return 3;
	}


	public static class FetchedEmailEvent {
		private final boolean mSuccess;

		public FetchedEmailEvent(boolean success) {
			this.mSuccess = success;
		}

		public boolean isSuccess() {
			return mSuccess;
		}
	}
}
