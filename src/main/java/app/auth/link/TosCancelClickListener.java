/*
 * Cancels the terms dialog: logs Terms Canceled with the modal type, then reports RESULT_CANCELED
 * with resultIntent to the target fragment under its request code before dismissing.
 */
package app.auth.link;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welsavik.auth.TOSDialogFragment;
import com.welsavik.external.AmplitudeHelper.EventProperties;

public final class TosCancelClickListener implements View.OnClickListener {
  public final TOSDialogFragment dialog;
  public final boolean basicModal;
  public final Intent resultIntent;

  public TosCancelClickListener(TOSDialogFragment dialog, boolean basicModal, Intent resultIntent) {
    this.dialog = dialog;
    this.basicModal = basicModal;
    this.resultIntent = resultIntent;
  }

  public void onClick(View v) {
    EventProperties eventProperties = new EventProperties();
    eventProperties.set("Modal Type", basicModal ? "Basic" : "Transparency");
    dialog.tosPresenter.getAmplitudeHelper().trackEventWithProperties("Terms Canceled",
        eventProperties);

    // For code 12345, SignUpLoginPresenter.handleActivityResult handles a canceled result only by
    // dismissing the progress dialog.
    dialog.getTargetFragment()
        .onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, resultIntent);
    dialog.dismiss();
  }
}
