/*
 * Observable model for the sign-up email screen that holds the email text and whether it is valid.
 * Its text watcher re-checks validity on each edit and notifies BR.linkButtonEnabled. Two static
 * helpers set a button's enabled look and load a TextView font from assets.
 */
package app.auth.link;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.welsavik.BR;
import com.welsavik.auth.R;
import com.welsavik.common.utils.Utilities;

import androidx.databinding.BaseObservable;

public class SignUpEmailViewModel extends BaseObservable {

  public String email;
  public boolean emailValid;

  public SignUpEmailViewModel(String email, String label, int mode) {
    this.email = email;
  }
  public static void setButtonStyle(Button button, boolean enabled) {
    if (enabled) {
      button.setBackgroundResource(R.drawable.btn_blue_selector);
    } else {
      button.setBackgroundResource(R.drawable.btn_grey999_selector);
    }
  }

  public static void setFont(TextView textView, String font) {
    // font is a file name under the assets fonts folder, so "x.ttf" loads fonts/x.ttf.
    Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + font);
    textView.setTypeface(typeface);
  }

  public TextWatcher emailWatcher = new TextWatcher(){

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      // Uses the email field, not the editable, so email must already hold the new text and be
      // non-null.
      if (Utilities.isValidEmail(email.trim())) {
        emailValid = true;
        notifyPropertyChanged(BR.linkButtonEnabled);
      }
      else {
        emailValid = false;
        notifyPropertyChanged(BR.linkButtonEnabled);
      }

    }
  };
}
