/*
 * Toggles a password field between masked and visible input, using the toggle label's text as the
 * only record of the current state.
 */
package app.auth.link;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welsavik.auth.R;

public class ShowPasswordToggleListener implements View.OnClickListener {

  public final FragmentHolder2 holder;
  public final TextView toggleView;
  public final EditText passwordField;

  public ShowPasswordToggleListener(FragmentHolder2 holder, TextView passwordToggleView, EditText passwordField) {
    this.holder = holder;
    this.toggleView = passwordToggleView;
    this.passwordField = passwordField;
  }

  @Override
  public void onClick(View view) {
    // A label equal to show_password means the field is masked; it becomes visible with
    // suggestions off, and the label switches to hide_password.
    if (toggleView.getText().equals(holder.fragment.getString(R.string.show_password))) {
      toggleView.setText(R.string.hide_password);
      passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
              InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
              InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    } else {
      toggleView.setText(R.string.show_password);
      // Setting the password input type again masks the text.
      passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
              InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
  }
}
