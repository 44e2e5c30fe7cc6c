/*
 * Holds the state of a credential form for data binding: the account fields, the optional
 * verify-identity, captcha and two-step codes with their visibilities, and a validity flag. The
 * text watcher recomputes validity after every edit and notifies BR.linkButtonEnabled so that
 * bound views re-read it.
 */
package app.amazon.link.dialog;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.BaseObservable;

import com.welsavik.BR;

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
  /**
   * Optional inputs start GONE, so their codes are not required until the view is switched to
   * VISIBLE.
   */
  public int verifyIdentityVisibility = View.GONE;

  public String verifyIdentityCode = "";

  public int captchaVisibility = View.GONE;
  public String captcha = "";
  public int twoStepVisibility = View.GONE;
  public String twoStepCode = "";
  public int hintId;
  public boolean isRequired;
  public int maxLength;
  /**
   * Stays false until updateValidity first runs, even if the constructor got a non-empty name and
   * password.
   */
  public boolean isValid = false;
  public boolean passwordVisible = false;
  /** text with hidden password */
  public int passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
  public String errorMessage;
  public int learnMoreVisibility = View.VISIBLE;

  /**
   * Account name and password are always required. The verify-identity code, two-step code and
   * captcha count only while VISIBLE. The account password is not trimmed, so "  " passes, but a
   * blank name does not.
   * All trimmed strings must be non-null.
   */
  public void updateValidity() {
    String email = accountName.trim();
    String password = accountPassword;
    String verifyIdentityCodeStr = verifyIdentityCode.trim();
    String captchaStr = captcha.trim();
    String twoStepCodeStr = twoStepCode.trim();
    if (TextUtils.isEmpty(email)
        || TextUtils.isEmpty(password)
        || (verifyIdentityVisibility == View.VISIBLE
        && TextUtils.isEmpty(verifyIdentityCodeStr))
        || (twoStepVisibility == View.VISIBLE && TextUtils.isEmpty(twoStepCodeStr))
        || (captchaVisibility == View.VISIBLE
        && TextUtils.isEmpty(captchaStr))) {
      this.isValid = false;
      // Notified in both branches, so listeners re-read the value even when it did not change.
      notifyPropertyChanged(BR.linkButtonEnabled);
    } else {
      this.isValid = true;
      notifyPropertyChanged(BR.linkButtonEnabled);
    }
  }

  /**
   * Only afterTextChanged acts. It reads the model's fields, not the Editable, so validity follows
   * an edit only once the matching field holds the new text.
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
