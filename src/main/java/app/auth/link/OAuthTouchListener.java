package app.auth.link;

import android.view.MotionEvent;
import android.view.View;

import com.welsavik.auth.OAuthPresenter;

/**
 * Gives the OAuth web view focus on touch, so the keyboard opens for the page's fields. The touch
 * itself is left to the web view.
 */
public final class OAuthTouchListener implements View.OnTouchListener {
  public final OAuthPresenter presenter;

  public OAuthTouchListener(OAuthPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    int action = event.getAction();
    if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
      v.requestFocus();
    }
    return false;
  }
}
