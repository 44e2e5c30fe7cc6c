package app.amazon.link.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.BaseObservable;

/**
 * Holds the login form state and recomputes isValid after every text change.
 */
public class AmazonLoginViewModel extends BaseObservable {

  public AmazonLoginViewModel(String accountName, String accountPassword, int hintId, boolean isRequired, int maxLength) {
    this.accountName = accountName;
    this.accountPassword = accountPassword;
    this.hintId = hintId;
    this.isRequired = isRequired;
    this.maxLength = maxLength;
  }

  public String accountName;
  public String accountPassword;
  public String label;
  public int emailVisibility = View.GONE;

  public String emailValue = "";

  public int passwordVisibility = View.GONE;
  public String passwordValue = "";
  public int phoneVisibility = View.GONE;
  public String phoneValue = "";
  public int hintId;
  public boolean isRequired;
  public int maxLength;
  public boolean isValid = false;
  public boolean passwordVisible = false;
  /** text with hidden password */
  public int passwordInputType = 129;
  public String errorMessage;
  public int learnMoreVisibility = View.VISIBLE;

  /**
   * Account name and password are always required. The email, phone and password fields count only
   * while VISIBLE. The account password is not trimmed, so "  " passes, but a blank name does not.
   * All trimmed strings must be non-null.
   */
  public void updateValidity() {
    String email = accountName.trim();
    String password = accountPassword;
    String emailStr = emailValue.trim();
    String passwordStr = passwordValue.trim();
    String phoneStr = phoneValue.trim();
    if (TextUtils.isEmpty(email)
        || TextUtils.isEmpty(password)
        || (emailVisibility == View.VISIBLE
        && TextUtils.isEmpty(emailStr))
        || (phoneVisibility == View.VISIBLE && TextUtils.isEmpty(phoneStr))
        || (passwordVisibility == View.VISIBLE
        && TextUtils.isEmpty(passwordStr))) {
      // Notified in both branches, so observers refresh even when isValid did not change.
      this.isValid = false;
      notifyPropertyChanged(7);
    } else {
      this.isValid = true;
      notifyPropertyChanged(7);
    }
  }

  /**
   * Only afterTextChanged acts; the other callbacks are empty.
   */
  public TextWatcher textWatcher = new TextWatcher() {

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void afterTextChanged(Editable s) {
      updateValidity();
    }
  };
}
