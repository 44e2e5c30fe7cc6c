/*
 * Switches a password field between masked and plain text on each click, using the toggle's own
 * label text as the current state.
 */
package app.auth.link;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welsavik.auth.R;

public class PasswordVisibilityToggle implements View.OnClickListener {
    public final FragmentHolder owner;
    public final TextView toggleView;
    public final EditText passwordField;

    public PasswordVisibilityToggle(FragmentHolder owner, TextView toggleView, EditText passwordField) {
        this.owner = owner;
        this.toggleView = toggleView;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(View view) {
        CharSequence text = toggleView.getText();
        // If the label reads the show-password text, the password is currently hidden. The label
        // then changes to hide-password and the field to visible-password input with suggestions
        // off. Any other label text, including an unexpected one, takes the hide branch.
        if (text.equals(owner.fragment.getString(R.string.show_password))) {
            toggleView.setText(R.string.hide_password);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            toggleView.setText(R.string.show_password);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
