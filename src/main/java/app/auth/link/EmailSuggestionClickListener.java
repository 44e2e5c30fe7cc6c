/*
 * Copies the email suggestion the user tapped into the fragment's observable sign-up state.
 */
package app.auth.link;

import android.view.View;
import android.widget.AdapterView;

import com.welsavik.BR;
import com.welsavik.auth.SignUpEmailFragment;

public final class EmailSuggestionClickListener implements AdapterView.OnItemClickListener {
  public final SignUpEmailFragment fragment;

  public EmailSuggestionClickListener(SignUpEmailFragment fragment) {
    this.fragment = fragment;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // The adapter's items must be Strings, or this cast throws ClassCastException.
    String email = (String) parent.getItemAtPosition(position);
    fragment.signUpState.email = email;
    // Notifying BR.email makes bound views show the picked suggestion.
    fragment.signUpState.notifyPropertyChanged(BR.email);
  }
}
