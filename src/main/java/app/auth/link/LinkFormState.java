/*
 * Observable state for a username and password form; its watcher enables the link button only when
 * both fields reach minimum lengths, storing the outcome in hasFilledFields.
 */
package app.auth.link;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.databinding.BaseObservable;

import com.welsavik.BR;

public class LinkFormState extends BaseObservable {

  public String username;
  public String password;
  public int passwordInputType;
  public String apiBaseUrl;
  public boolean hasFilledFields;

  public TextWatcher formWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void afterTextChanged(Editable editable) {
      // The username is trimmed but the password is not, so spaces count toward its six
      // characters. Example: username " ab " trims to 2 characters and fails; "abc" with password
      // "12345 " has 6 characters and passes.
      String trimmedUsername = username.trim();
      String trimmedPassword = password;
      if (!TextUtils.isEmpty(trimmedUsername) &&
          trimmedUsername.length() >= 3 &&
          !TextUtils.isEmpty(trimmedPassword) &&
          trimmedPassword.length() >= 6) {
        hasFilledFields = true;
        notifyPropertyChanged(BR.linkButtonEnabled);
      } else {
        hasFilledFields = false;
        notifyPropertyChanged(BR.linkButtonEnabled);
      }
    }
  };

  public LinkFormState(String username, String password, int passwordInputType, String apiBaseUrl, int debugVisibility, String appVersion, int usernameErrorResId) {
    this.username = username;
    this.password = password;
    this.passwordInputType = passwordInputType;
    this.apiBaseUrl = apiBaseUrl;
  }

}
