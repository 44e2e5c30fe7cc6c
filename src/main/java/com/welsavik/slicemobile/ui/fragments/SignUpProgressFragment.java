/*
 * Sends the sign-up data from the intent extras, then fetches the user, and reports success only
 * after both steps. pendingAction starts at SIGNUP, and onDone moves it to GETUSER before starting
 * the fetch, so the second onDone sets RESULT_OK and finishes. showError clears the
 * sign-up-in-progress flag and shows an alert.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.TimeUtils;

public class SignUpProgressFragment extends BaseProgressFragment {

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		// The result stays RESULT_CANCELED unless onDone reaches the GETUSER step.
		j().setResult(Activity.RESULT_CANCELED);
		return inflater.inflate(R.layout.signup_progress_fragment, container, false);
	}

	@Override
	protected final void startAction() {
		Bundle data = j().getIntent().getExtras();

		// Without extras, no request is sent.
		if (data != null) {
			// The in-progress flag is set only for a pending sign-up and is cleared again in
			// showError.
			if (SliceApplication.client.getAccount().isPendingSignup()) {
				AccountUtils.setSignupInProgress(true);
			}

			String username = data.getString("key_username");
			char[] password = data.getCharArray("key_password");
			String email = data.getString("key_email");

			String firstName = data.getString("key_first_name");
			String lastName = data.getString("key_last_name");

			SliceApplication.client.signUp(email, username, password, firstName, lastName);

			// Wipe the password from memory
			TimeUtils.clearPassword(password);
		}
	}

	@Override
	protected final void showError(String errorMessage) {
		AccountUtils.setSignupInProgress(false);

		Bundle args = new Bundle();
		args.putString("key_title",
				c(R.string.error_title));
		args.putString("key_message", errorMessage);
		args.putString("key_button_message",
				c(android.R.string.ok));

		DialogFragmentManager.showDialog(j(), DialogFragmentManager.SliceDialogFragment.ALERT, args,
				new FinishOnClickListener());
	}

	@Override
	protected final void onDone() {
		// Any pendingAction other than SIGNUP or GETUSER makes this do nothing.
		if (pendingAction == RequestType.SIGNUP) {
			pendingAction = RequestType.GETUSER;
			SessionManager.fetchUser();
		}else if (pendingAction == RequestType.GETUSER) {
			j().setResult(Activity.RESULT_OK);
			j().finish();
		}
	}

	public SignUpProgressFragment() {
		this.pendingAction = RequestType.SIGNUP;
	}
}
