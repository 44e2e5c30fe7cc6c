/*
 * Lets the user set a new password in a retained fragment. A FragmentHolder2 is shared by the
 * length watcher, the submit click listener and the show-password toggle. onCreate tracks the
 * screen on first creation, creates the holder and registers on the event bus; onDestroy undoes
 * both. The result arrives as a ChangedPasswordEvent. Success posts CLOSE_SIGN_UP_SLICE_PASSWORD,
 * and failure shows an error containing the response status.
 */
package com.welsavik.auth;

import timber.log.Timber;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.auth.link.FragmentHolder2;
import app.auth.link.IntentFactory;
import app.auth.link.PasswordChangeClickListener;
import app.auth.link.PasswordLengthWatcher;
import app.auth.link.ShowPasswordToggleListener;
import app.di.AppDependencies;
import com.welsavik.auth.databinding.FragmentSignupSlicePasswordBinding;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.network.job.auth.ChangePasswordJob;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUpSlicePasswordFragment extends Fragment implements FragmentHolder2.PasswordFragmentHost {

    @Inject
    public AppDependencies component;
    public FragmentSignupSlicePasswordBinding binding;
    /**
     * Created in onCreate with this fragment as host; onDestroy clears its back link before
     * dropping it.
     */
    public FragmentHolder2 holder;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = IntentFactory.getComponent().dependenciesProvider.get();
        // Retained, so the holder and the bus registration survive configuration changes while the
        // views are rebuilt.
        setRetainInstance(true);
        if (savedInstanceState == null) {
            component.getAmplitudeHelper().trackScreen("Enter Slice Password");
        }
        holder = new FragmentHolder2(this);
        component.getEventBus().register(this);
    }

    @Override
    public android.view.View onCreateView(final android.view.LayoutInflater inflater, final android.view.ViewGroup container
            , final Bundle savedInstanceState) {
        binding = FragmentSignupSlicePasswordBinding.inflate(inflater);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Aspira-Light.otf");
        binding.hi.setTypeface(font);
        EditText password = binding.password;
        // The watcher, the click listener and the toggle all receive the same holder, so they work
        // on one shared state.
        password.addTextChangedListener(new PasswordLengthWatcher(holder, password, binding.button));
        binding.button.setOnClickListener(new PasswordChangeClickListener(holder, binding.password, this));
        TextView togglePassword = binding.togglePassword;
        togglePassword.setOnClickListener(new ShowPasswordToggleListener(holder, togglePassword, binding.password));
        // Both graphics are shown only for a logged-in user.
        binding.graphicCoins.setVisibility(component.isLoggedIn() ? View.VISIBLE : View.GONE);
        binding.graphicMoney.setVisibility(component.isLoggedIn() ? View.VISIBLE : View.GONE);
        binding.logo.setImageDrawable(component.getPlaceholderDrawable());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        component.getEventBus().unregister(this);
        if (holder != null) {
            holder.fragment = null;
            holder = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangePasswordJob.ChangedPasswordEvent event) {
        Timber.tag("SignUpSPFragment").v("on ChangePasswordJob.PasswordChangedEvent :" + event.isSuccess());
        // The progress dialog is dismissed in both branches before the outcome is shown.
        DialogFragmentManager.dismissDialogFragment(getActivity(), DialogFragmentManager.DialogType.PROGRESS);
        if (event.isSuccess()) {
            Bundle args = new Bundle();
            ViewActionEvent viewActionEvent = new ViewActionEvent(
                    ViewAction.CLOSE_SIGN_UP_SLICE_PASSWORD.name(), args);
            component.getEventBus().post(viewActionEvent);
        } else {
            // With no response on the event, the status becomes -1; a 500 response shows as "500"
            // through statusCode + "".
            int statusCode = event.getResponse() != null ? event.getResponse().getStatus() : -1;
            Timber.tag("SignUpSPFragment").v("error creating slice password " + statusCode);
            // The cast requires the host to be an AppCompatActivity, or it throws
            // ClassCastException.
            ActivityHelper.showError((AppCompatActivity) getActivity(), String.format(getString(R.string.error_creating_slice_password), statusCode + ""), null);
        }
    }
}
