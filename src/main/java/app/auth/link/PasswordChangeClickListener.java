/*
 * Submits a password change from the slice-password screen. It shows a progress dialog, then asks
 * the fragment's auth controller to replace the password passed in the fragment's arguments with
 * the one typed in the field.
 */
package app.auth.link;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welsavik.auth.R;
import com.welsavik.auth.SignUpSlicePasswordFragment;
import com.welsavik.common.ui.utils.DialogFragmentManager;

public class PasswordChangeClickListener implements View.OnClickListener {

  public final FragmentHolder2 holder;
  public final EditText newPasswordField;
  public final FragmentHolder2.PasswordFragmentHost passwordFragment;

  public PasswordChangeClickListener(FragmentHolder2 holder,
      EditText newPasswordField,
      FragmentHolder2.PasswordFragmentHost passwordFragment) {
    this.holder = holder;
    this.newPasswordField = newPasswordField;
    this.passwordFragment = passwordFragment;
  }
  @Override
  public void onClick(View view) {
    Bundle bundle = new Bundle();
    bundle.putString("key_message", holder.fragment.getString(R.string.creating_slice_password_wait));
    // The progress dialog is shown only if none is already up, so repeated taps do not stack
    // dialogs.
    if (!DialogFragmentManager.isDialogShowing(
        holder.fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS)) {
      DialogFragmentManager.showDialogFragment(holder.fragment.getActivity(),
          DialogFragmentManager.DialogType.PROGRESS, bundle);
    }
    String newPassword = newPasswordField.getText().toString();
    // passwordFragment must be a SignUpSlicePasswordFragment with non-null arguments; key_password
    // there holds the old password.
    SignUpSlicePasswordFragment fragment = (SignUpSlicePasswordFragment) passwordFragment;
    String oldPassword = fragment.getArguments().getString("key_password");
    fragment.component.getAuthController()
            .changePassword(oldPassword, newPassword);
  }
}
