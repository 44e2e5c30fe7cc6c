/*
 * Runs login as a two-step chain. startAction logs in with the credentials from the intent of j().
 * The first onDone moves pendingAction from LOGIN to GETUSER and loads the user. The second onDone
 * sets RESULT_OK and finishes. a sets RESULT_CANCELED up front, so that result stands unless the
 * chain completes. Errors show an alert whose button uses a FinishOnClickListener.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.TimeUtils;

/**
 * Shows progress while the user is logged in and the user data is loaded.
 */
public class LoginProgressFragment extends BaseProgressFragment {

    public LoginProgressFragment() {
        super();
        // Starts in LOGIN, so the first onDone triggers the user load.
        this.pendingAction = RequestType.LOGIN;
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        super.j().setResult(Activity.RESULT_CANCELED);
        return inflater.inflate(R.layout.login_progress_fragment, container, false);
    }

    @Override
    protected final void startAction() {
        Intent extras = j().getIntent();

        // Without extras, no login request is made.
        if (extras.getExtras() != null) {
            String username = extras.getExtras().getString("key_username");
            char[] password = extras.getExtras().getCharArray("key_password");

            SessionManager.login(username, password);

            // Clear Password
            TimeUtils.clear(password);

        }
    }

    @Override
    protected final void showError(String errorMessage) {
        Bundle params = new Bundle();
        params.putString("key_title", c(R.string.error_title));
        params.putString("key_message", errorMessage);
        params.putString("key_button_message", c(android.R.string.ok));
        DialogFragmentManager.showDialog(j(), DialogFragmentManager.SliceDialogFragment.ALERT, params, new FinishOnClickListener());
    }

    @Override
    protected final void onDone() {
        // Any other pendingAction value is ignored.
        if (pendingAction == RequestType.LOGIN) {
            pendingAction = RequestType.GETUSER;
            SessionManager.loadUser();
        } else if (pendingAction == RequestType.GETUSER) {
            j().setResult(Activity.RESULT_OK);
            j().finish();
        }
    }
}
