/*
 * Accepts the terms dialog: logs Terms Accepted with the modal type, sends RESULT_OK and
 * resultIntent to the dialog's target fragment under its target request code, then dismisses the
 * dialog.
 */
package app.auth.link;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welsavik.auth.TOSDialogFragment;
import com.welsavik.external.AmplitudeHelper.EventProperties;

public final class TosAcceptClickListener implements View.OnClickListener {
  public final TOSDialogFragment dialog;
  public final boolean basicModal;
  public final Intent resultIntent;

  public TosAcceptClickListener(TOSDialogFragment dialog, boolean basicModal, Intent resultIntent) {
    this.dialog = dialog;
    this.basicModal = basicModal;
    this.resultIntent = resultIntent;
  }

  public void onClick(View v) {
    EventProperties eventProperties = new EventProperties();
    eventProperties.set("Modal Type", basicModal ? "Basic" : "Transparency");
    dialog.tosPresenter.getAmplitudeHelper().trackEventWithProperties("Terms Accepted",
        eventProperties);

    // The target fragment must be set, as showTerms does, or getTargetFragment returns null here.
    dialog.getTargetFragment()
        .onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
    dialog.dismiss();
  }
}
