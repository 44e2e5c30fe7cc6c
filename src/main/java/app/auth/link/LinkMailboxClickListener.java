/*
 * Handles the link-mailbox button. It shows a progress dialog and passes the provider, the email
 * and the typed password to the target sign-up password fragment's mailbox controller. It then
 * records an analytics event with the provider name and the email domain. The target must be a
 * SignUpPasswordFragment. The owner holder supplies only strings and the activity for the dialog.
 */
package app.auth.link;

import timber.log.Timber;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welsavik.auth.R;
import com.welsavik.auth.SignUpPasswordFragment;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.external.AmplitudeHelper;

import java.util.Objects;

public class LinkMailboxClickListener implements View.OnClickListener {
    public final FragmentHolder owner;
    public final EditText passwordField;
    public final FragmentHolder.LinkTarget target;

    public LinkMailboxClickListener(FragmentHolder owner, EditText passwordField, FragmentHolder.LinkTarget target) {
        this.owner = owner;
        this.passwordField = passwordField;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        Bundle arg = new Bundle();
        arg.putString("key_message", owner.fragment.getString(R.string.linking_inbox_wait));
        // Checking first keeps repeated taps from stacking a second progress dialog.
        if (!DialogFragmentManager.isDialogShowing(owner.fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS)) {
            DialogFragmentManager.showDialogFragment(owner.fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS, arg);
        }
        String password = passwordField.getText().toString();

        // Any other LinkTarget implementation throws a ClassCastException here.
        SignUpPasswordFragment fragment = (SignUpPasswordFragment) this.target;
        Objects.requireNonNull(fragment);
        Timber.tag("SignUpPasswordFragment").v("link mailbox " + fragment.provider.getKey() + ", email " + fragment.email);
        fragment.component.getMailboxController().createMailbox(fragment.provider, fragment.email, password);

        int atIndex = ((SignUpPasswordFragment) this.target).email.indexOf(64);
        String hostname = ((SignUpPasswordFragment) this.target).email.substring(atIndex + 1);
        AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
        eventProperties.set("Mail Provider", ((SignUpPasswordFragment) this.target).provider.getName());
        eventProperties.set("Main Domain", hostname);
        ((SignUpPasswordFragment) this.target).component.getAmplitudeHelper().trackEventWithProperties("Link Inbox Started", eventProperties);
    }
}
