/*
 * Observable state for an email field: its watcher re-checks the trimmed email after each edit,
 * stores the outcome in valid and signals the bound link-button property.
 */
package app.auth.link;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.databinding.BaseObservable;

import com.welsavik.BR;
import com.welsavik.common.utils.Utilities;

public class EmailInputState extends BaseObservable {

  public String email;
  public boolean valid;

  public TextWatcher emailWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
      // Reads the email field rather than the Editable, so it depends on email already holding the
      // new text when this runs.
      if (Utilities.isValidEmail(email.trim())) {
        valid = true;
        notifyPropertyChanged(BR.linkButtonEnabled);
      } else {
        valid = false;
        notifyPropertyChanged(BR.linkButtonEnabled);
      }
    }
  };

  public EmailInputState(String email) {
    this.email = email;
  }

}
