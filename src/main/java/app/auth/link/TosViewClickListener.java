/*
 * Logs a Terms Viewed analytics event; it neither closes the dialog nor sends a result.
 */
package app.auth.link;

import android.view.View;

import com.welsavik.auth.TOSDialogFragment;
import com.welsavik.external.AmplitudeHelper.EventProperties;

public final class TosViewClickListener implements View.OnClickListener {
  public final TOSDialogFragment dialog;
  public final boolean basicModal;

  public TosViewClickListener(TOSDialogFragment dialog, boolean basicModal) {
    this.dialog = dialog;
    this.basicModal = basicModal;
  }

  public void onClick(View v) {
    EventProperties eventProperties = new EventProperties();
    // basicModal picks the Modal Type value, Basic or Transparency, as in the accept and cancel
    // listeners.
    eventProperties.set("Modal Type", basicModal ? "Basic" : "Transparency");
    dialog.tosPresenter.getAmplitudeHelper().trackEventWithProperties("Terms Viewed",
        eventProperties);
  }
}
