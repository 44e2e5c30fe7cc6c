/*
 * Enables the submit button with the blue style only once the password field holds at least six
 * characters after trimming; otherwise it greys out and disables the button.
 */
package app.auth.link;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.welsavik.auth.R;

public class PasswordLengthWatcher implements TextWatcher {

  public final EditText passwordField;
  public final Button submitButton;

  public PasswordLengthWatcher(FragmentHolder2 holder, EditText passwordField, Button submitButton) {
    this.passwordField = passwordField;
    this.submitButton = submitButton;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Reads the field rather than s; for example, "  abcde " trims to five characters and keeps
    // the button disabled.
    if (passwordField.getText().toString().trim().length() < 6) {
      submitButton.setEnabled(false);
      submitButton.setBackgroundResource(R.drawable.btn_grey999_selector);
    } else {
      submitButton.setEnabled(true);
      submitButton.setBackgroundResource(R.drawable.btn_blue_selector);
    }
  }
}
