package com.welsavik.ui.common.base;

import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.amazon.login.WebAuthListener;

import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.common.ui.SessionManager;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments. The host's ActivityComponentImpl fills the fields through
 * injectFragment (or a subclass assigns them itself).
 */
public abstract class BaseFragment extends Fragment {

  @Inject public EventBus eventBus;
  @Inject public AmplitudeHelper amplitudeHelper;
  @Inject public SliceAppConfig appConfig;
  @Inject public SliceDB database;
  @Inject public Picasso picasso;
  @Inject public Preferences preferences;
  @Inject public WebAuthListener webAuthListener;
  @Inject public SessionManager sessionManager;

  /**
   * Starts with an empty arguments bundle, so callers can add to getArguments() of a new fragment.
   */
  public BaseFragment() {
    setArguments(new Bundle());
  }

  /**
   * Shows the error alert with the message and an OK button; the receiver, if any, gets the
   * dialog's result.
   */
  public void showErrorDialog(String message, ResultReceiver resultReceiver) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("key_title", getString(R.string.error_title));
    bundle.putString("key_message", message);
    bundle.putString("key_button_message_positive", getString(android.R.string.ok));
    bundle.putParcelable("key_result_receiver", resultReceiver);
    DialogFragmentManager.showDialogFragment(activity, DialogFragmentManager.DialogType.ALERT,
        bundle);
  }

  /**
   * Pops the host's back stack when it has an entry.
   */
  public void popBackStackIfNeeded() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    if (fragmentManager.getBackStackEntryCount() > 0) {
      fragmentManager.popBackStack();
    }
  }

  /**
   * Posted to the UI thread to show an error alert from a fragment.
   */
  public static class ShowErrorDialog implements Runnable {
    public final BaseFragment fragment;
    public final String message;
    public final ResultReceiver resultReceiver;

    public ShowErrorDialog(BaseFragment fragment, String message) {
      this(fragment, message, null);
    }

    public ShowErrorDialog(BaseFragment fragment, String message, ResultReceiver resultReceiver) {
      this.fragment = fragment;
      this.message = message;
      this.resultReceiver = resultReceiver;
    }

    @Override
    public void run() {
      fragment.showErrorDialog(message, resultReceiver);
    }
  }
}
