/*
 * Moves focus from the sign-up email field to the fragment's create-account button when Enter is
 * pressed.
 */
package app.auth.link;

import android.view.KeyEvent;
import android.widget.TextView;

import com.welsavik.auth.SignUpEmailFragment;

public final class EmailEditorActionListener implements android.widget.TextView.OnEditorActionListener {
  public final SignUpEmailFragment fragment;

  public EmailEditorActionListener(SignUpEmailFragment fragment) {
    this.fragment = fragment;
  }

  public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
    boolean processed = false;
    // A null keyEvent, as with a soft-keyboard action button, returns false so the default action
    // still runs.
    if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      fragment.binding.createAccountButton.requestFocus();
      processed = true;
    }
    return processed;
  }
}
