/*
 * Starts an OpenID login for a fixed mail provider and email, using the account the user picked
 * from a dialog list.
 */
package app.auth.link;

import android.content.DialogInterface;

import com.welsavik.common.model.MailProvider;

public final class MailProviderPickListener implements DialogInterface.OnClickListener {
  public final OpenIdLoginController loginHandler;
  public final MailProvider provider;
  public final String email;
  public final String[] emails;

  public MailProviderPickListener(OpenIdLoginController loginHandler, MailProvider provider, String email,
      String[] emails) {
    this.loginHandler = loginHandler;
    this.provider = provider;
    this.email = email;
    this.emails = emails;
  }

  public void onClick(DialogInterface dialog, int which) {
    // which is the tapped row, so emails must line up with the dialog's rows; an out-of-range
    // index throws.
    loginHandler.startOpenIdLogin(provider, email, emails[which]);
  }
}
