/*
 * Watches the password field of a link-inbox screen and toggles its link button, reading and
 * writing the fragment's views directly.
 */
package app.auth.link;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.welsavik.auth.LinkInboxPasswordFragment;
import com.welsavik.auth.R;

public class LinkInboxPasswordWatcher implements TextWatcher {

  public final LinkInboxPasswordFragment fragment;

  public LinkInboxPasswordWatcher(LinkInboxPasswordFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

  @Override
  public void afterTextChanged(Editable editable) {
    // A password made only of spaces counts as empty and leaves the button disabled and grey; any
    // other text enables it with the blue background.
    if (!TextUtils.isEmpty(fragment.passwordInput.getText().toString().trim())) {
      fragment.linkButton.setEnabled(true);
      fragment.linkButton.setBackgroundResource(R.drawable.btn_blue_selector);
    } else {
      fragment.linkButton.setEnabled(false);
      fragment.linkButton.setBackgroundResource(R.drawable.btn_grey999_selector);
    }
    // Every edit hides the password error, whether or not the new text enables the button.
    fragment.passwordError.setVisibility(View.GONE);
  }

}
