/*
 * Downloads the raw content of one email and stores it, Base64-encoded, on the local email record.
 * fetchEmailBody reads the HTTP response body, loads the local Email for mEmailId or creates one,
 * copies in the MIME type and body, and saves it through the email DAO. onRun then posts a
 * FetchedEmailEvent whose flag depends on a body being present. Retrofit errors become a
 * NetworkException carrying the HTTP status, or -1 when no response arrived.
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

public class FetchEmailContentJob extends BaseJob {

	public final String TAG = "FetchEmailContentJob";
	public long mEmailId = 0;

	public FetchEmailContentJob(int priority, long emailId) {
		super(createDefaultParams(priority));
		mEmailId = emailId;
	}

	@Override
	public void onAdded() {
	}

	public Email fetchEmailBody() {
		Response response = mApiServiceFactory.provideEmailService().getEmailContent(mEmailId);
		TypedInput typedInput = response.getBody();
		Timber.tag(TAG).v("mime type :" + response.getBody().mimeType());
		Email email = mDaoFactory.getEmailDao().getEmail(mEmailId);
		// With no local record a new Email is made whose href is "/" plus the id (id 42 gives
		// "/42"), and only its MIME type and body are filled before saving.
		if (email == null) {
			email = new Email();
			email.setHref("/"+mEmailId);
		}

			email.setMimeType(typedInput.mimeType());
			if (typedInput instanceof TypedByteArray) {
				Timber.tag(TAG).v("body type TypedByteArray ");
				byte[] bytes = ((TypedByteArray) typedInput).getBytes();
				try {
					Timber.tag(TAG).v("body size in bytes " + bytes.length);
					// Flag 0 is Base64.DEFAULT, so the stored body is standard Base64 with line
					// breaks; an exception here is only printed and the previous body stays in
					// place.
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

		return email;
	}

	@Override
	public void onCancel(int i, Throwable throwable) {
		mEventBus.post(new FetchedEmailEvent(false));
	}

	@Override
	public void onRun() throws Throwable {
		try {
			Email email = fetchEmailBody();
			// Success needs a non-null body after the save, so a TypedFile response, which is only
			// logged, on a newly created record is reported as false.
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

	public static class FetchedItemEvent {
		private final boolean mSuccess;

		public FetchedItemEvent(boolean success) {
			this.mSuccess = success;
		}

		public boolean isSuccess() {
			return mSuccess;
		}
	}
}
