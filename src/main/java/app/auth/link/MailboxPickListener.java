/*
 * Handles a pick in the which-email-service dialog built by SignUpLoginPresenter.chooseProvider.
 * It matches the chosen mailbox's provider by href and starts the matching login or sign-up, or
 * shows an unsupported-address error, then closes the dialog.
 */
package app.auth.link;

import androidx.appcompat.app.AppCompatActivity;
import com.welsavik.common.ui.utils.ActivityHelper;
import android.content.DialogInterface;

import com.welsavik.auth.R;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.dao.ProviderDao;


public final class MailboxPickListener implements DialogInterface.OnClickListener {
  public final SignUpLoginPresenter presenter;
  public final Mailbox[] mailboxes;

  public MailboxPickListener(SignUpLoginPresenter presenter, Mailbox[] mailboxes) {
    this.presenter = presenter;
    this.mailboxes = mailboxes;
  }

  public void onClick(DialogInterface dialog, int which) {
    // Providers are compared by href, not identity; gmailProvider starts the Google sign-up flow
    // and yahooProvider an OpenID sign-up with the mailbox email.
    if (ProviderDao.gmailProvider.getHref().equals(mailboxes[which].getProvider().getHref())) {
      presenter.startGoogleLogin(true);
    } else if (ProviderDao.yahooProvider.getHref().equals(mailboxes[which].getProvider().getHref())) {
      presenter.startYahooLogin("ACTION_SIGNUP", mailboxes[which].getEmail());
    }else if (ProviderDao.aolProvider.getHref().equals(mailboxes[which].getProvider().getHref())) {
      presenter.provider = ProviderDao.aolProvider;
      presenter.signUpWithEmail(mailboxes[which].getEmail());
    } else {
      UIHelper.hideKeyboard(presenter.view.getActivity());
      String err = presenter.view.getActivity().getString(R.string.error_email_address_not_supported);
      ActivityHelper.showError((AppCompatActivity) presenter.view.getActivity(), err, null);
    }
    dialog.dismiss();
  }
}
