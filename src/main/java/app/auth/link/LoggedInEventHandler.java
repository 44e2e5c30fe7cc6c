/*
 * Shows an error when a login or sign-up of type SLICE fails, receiving LoggedInEvent from
 * EventBus on the main thread. Successful events and other types are ignored. SignUpLoginPresenter
 * sets email and sends signUp through this object's authController and authType.
 */
package app.auth.link;

import androidx.appcompat.app.AppCompatActivity;
import com.welsavik.common.ui.utils.ActivityHelper;
import androidx.fragment.app.FragmentActivity;

import com.welsavik.network.controller.AbstractAuthController;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoggedInEventHandler {
  public transient String email;
  public byte authType;
  public FragmentActivity activity;
  public EventBus eventBus;


  public AbstractAuthController authController;


  public LoggedInEventHandler(FragmentActivity activity, int authType, AbstractAuthController authController, EventBus eventBus) {
    this.activity = activity;
    // Stored as a byte, so only values from -128 to 127 keep their value.
    this.authType = (byte) authType;
    this.eventBus = eventBus;
    this.authController = authController;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AbstractAuthController.LoggedInEvent event) {
    AbstractAuthController.LoggedInEvent.Type authType = event.getType();
    if (!event.isSuccess()
        && authType == AbstractAuthController.LoggedInEvent.Type.SLICE) {

      String generic_error =
          event.getError().getError();

      if (event.isFromSignUp()) {
        int errorCode = event.getError().getCode();
        // For sign-up error codes 1 and 2 the message is shown through runOnUiThread; every other
        // case shows the same message directly.
        if (errorCode == 1 || errorCode == 2) {
          activity.runOnUiThread(() -> {
            ActivityHelper.showError((AppCompatActivity) activity, generic_error, null);
          });
        } else {
          ActivityHelper.showError((AppCompatActivity) activity, generic_error, null);
        }
      } else {
        ActivityHelper.showError((AppCompatActivity) activity, generic_error, null);
      }
    }
  }
}
