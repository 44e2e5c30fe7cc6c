/*
 * Reacts to each account credential check result for the login screen. On success it opens the
 * login page, finds the user's stored linked account in the local database and hands it to
 * SmartLockManager for saving; if there is no client or no account, it reports through
 * onLoginFailed. On failure it counts the attempt and picks an error dialog, browser dialog or
 * view change by exception type. After Constants.MAX_FAILED_ATTEMPTS it shows an alert with a
 * receiver instead, and it then tracks every failure. showError2 posts its dialogs to the UI
 * thread, while errorCount, captchaShown and pageDocument persist across results.
 */
package app.amazon.link.dialog;

import timber.log.Timber;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.amazon.login.AuthPageException;
import app.amazon.login.CaptchaException;
import app.amazon.login.CaptchaPageException;
import app.amazon.login.ErrorPageException;
import app.amazon.login.InvalidParamException;
import app.amazon.login.MaintenanceException;
import app.amazon.login.NetworkException2;
import app.amazon.login.ParseException2;
import app.amazon.login.RedirectException;
import app.amazon.login.ScraperException;
import app.amazon.login.ServerErrorException;
import app.amazon.login.TwoStepPageException;
import app.config.Constants;
import app.dao.LinkedAccountDao;
import app.injection.ComponentHolder;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.welsavik.amazon.R;
import com.welsavik.amazon.ui.AmazonLoginFragmentContract;
import com.welsavik.amazon.ui.CloseAmazonLoginReceiver;
import com.welsavik.amazon.ui.OpenRetailerSiteReceiver;
import com.welsavik.amazon.ui.ViewAction;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.User;
import com.welsavik.common.ui.event.ViewActionEvent;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.utils.Encryptor;
import com.welsavik.common.utils.SmartLockManager;
import com.welsavik.common.utils.SmartLockPassword;
import com.welsavik.external.AmplitudeHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

import org.jsoup.nodes.Document;

public class AmazonLoginPresenter implements AmazonLoginFragmentContract.Presenter {

  public boolean isVerifying = false;

  public Bundle arguments;
  /**
   * Set on the first captcha failure so its explanation dialog appears once per presenter; later
   * captchas only refresh the image.
   */
  public boolean captchaShown = false;
  public AmazonLoginFragmentContract.View view;
  public boolean isExistingCredential;
  public CredentialsClient credentialsClient;
  public String externalId;
  public String source;
  /**
   * Cleared at the start of every result and set only by captcha, error-page-with-URL and
   * auth-page failures, so it holds the page from the latest result only when that result carried
   * one.
   */
  public Document pageDocument = null;

  /**
   * Failures since the last reset. It goes back to zero only when it reaches
   * Constants.MAX_FAILED_ATTEMPTS.
   */
  public int errorCount = 0;

  /**
   * Both injected fields are filled by the inject call at the top of the constructor, so nothing
   * may use them before that call.
   */
  @Inject public SessionHelper sessionHelper;
  @Inject public ComponentHolder.DependencyProvider appComponent;

  public AmazonLoginPresenter(AmazonLoginFragmentContract.View view, String externalId, String source,
      boolean isExistingCredential, Bundle bundle) {
    ComponentHolder.getComponent().inject(this);
    this.view = view;
    this.externalId = externalId;
    this.source = source;
    this.isExistingCredential = isExistingCredential;
    this.credentialsClient = Credentials.getClient(view.getActivity());
    arguments = bundle;
  }

  /**
   * Removes the progress dialog that showProgress opens; each non-saving path below calls it,
   * while the SmartLock save path does not call it here.
   */
  public final void dismissProgress() {
    DialogFragmentManager.dismissDialogFragment(view.getActivity(),
        DialogFragmentManager.DialogType.PROGRESS);
  }

  /**
   * The password is used only on success, to find the matching stored account; on failure only the
   * exception matters.
   */
  public final void onAmazonLogin(AmazonAuthResult event, final String password) {
    Timber.tag("AmazonLoginPresenter").v("onAmazonLogin, event.isSuccessful() %s",
        event.isSuccessful);
    // Cleared before the null-view check, so a result that arrives after the view is gone still
    // drops the previous page without counting or tracking anything.
    pageDocument = null;
    if (view == null) {
      return;
    }
    if (event.isSuccessful) {
      appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Verification Succeded");
      pageDocument = null;
      view.openLoginPage();
      if (credentialsClient != null ) {
        Timber.tag("AmazonLoginPresenter").v("save to smart lock");
        LinkedAccount account = null;
        // With no user, account stays null and the result falls through to onLoginFailed(false).
        User user = appComponent.getDaoFactory().getUserDao().getUser();
        if (user != null) {
          LinkedAccountDao dao = appComponent.getDaoFactory().getLinkedAccountDao();
          String userId = user.getId();
          // look up the stored account of this user by its encrypted login
          String[] selectionArgs = {userId, Encryptor.aesEncrypt(dao.key, password)};
          // Query or read errors are printed and swallowed, leaving account null so the else
          // branch below runs.
          try {
            try {
              Cursor cursor = dao.helper.getWritableDatabase()
                  .query("linked_accounts", LinkedAccountDao.COLUMNS, "user_id=? and login= ? ",
                      selectionArgs, null, null, null);
              if (cursor != null) {
                // Only the first matching row is read; any extra rows are ignored.
                if (cursor.moveToNext()) {
                  account = dao.readAccount(cursor, dao.key);
                }
                cursor.close();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          } catch (Throwable ignored) {}
        }
        if (account != null){
          User dbUser = appComponent.getDaoFactory().getUserDao().getUser();
          SmartLockManager saveRequest = new SmartLockManager();
          SmartLockPassword data = new SmartLockPassword();
          ArrayList<LinkedAccount> accounts = new ArrayList<>();
          accounts.add(account);
          data.setLinkedAccounts(accounts);
          // Saves a one-account list under the user's email; the outcome reaches
          // SaveCredentialListener, which holds this presenter.
          saveRequest.save(credentialsClient, dbUser.getUserEmail(), data,
              new SaveCredentialListener(this));
        } else {
          dismissProgress();
          Timber.tag("AmazonLoginPresenter").w("account is not found in db!");
          onLoginFailed(false);
        }
      } else {
        dismissProgress();
        Timber.tag("AmazonLoginPresenter").v("not connected");
        onLoginFailed(false);
      }
    } else {
      dismissProgress();
      // Worked example, if MAX_FAILED_ATTEMPTS were 3: failures one and two show a type-specific
      // message, and the third resets the count to zero and shows the too-many-errors alert. The
      // fourth then starts over as failure one.
      errorCount += 1;
      if (errorCount < Constants.MAX_FAILED_ATTEMPTS) {
        Exception exception = event.exception;
        Timber.tag("AmazonLoginPresenter").v(exception, "showAmazonError()");
        String errorFilePath = null;
        // Checks run top to bottom and the first match wins, so the ScraperException, IOException
        // and final catch-all branches only receive exceptions that no earlier branch claimed.
        if (exception instanceof InvalidParamException) {
          // Only this branch dismisses the login view before showing its message.
          view.dismiss();
          InvalidParamException e = (InvalidParamException) exception;
          errorFilePath = e.errorFilePath;
          showError2(view.getFragment().getString(R.string.error_link_amazon_password), null);
        } else if (exception instanceof TwoStepPageException) {
          TwoStepPageException e = (TwoStepPageException) exception;
          errorFilePath = e.errorFilePath;
          showError2(view.getFragment().getString(R.string.error_link_amazon_locked_account), null);
        } else if (exception instanceof CaptchaPageException) {
          CaptchaPageException e = (CaptchaPageException) exception;
          errorFilePath = e.errorFilePath;
          showError2(view.getFragment().getString(R.string.error_link_amazon_invalid_email), null);
        } else if (exception instanceof RedirectException) {
          RedirectException e = (RedirectException) exception;
          errorFilePath = e.errorFilePath;
          appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Extra Verification Needed");
          // Reveals the two-step code input in the view before explaining why it appeared.
          view.showTwoStepCode();
          showError2(view.getFragment().getString(R.string.error_link_amazon_two_step), null);
        } else if (exception instanceof NetworkException2) {
          NetworkException2 e = (NetworkException2) exception;
          errorFilePath = e.errorFilePath;
          // This branch shows no error dialog; a browser dialog carries the message instead, and
          // new Handler() binds the receiver's callbacks to the looper of the current thread.
          final String network = view.getFragment().getString(R.string.error_link_amazon_security_question);
          OpenRetailerSiteReceiver receiver = new OpenRetailerSiteReceiver(this, new Handler());
          // The browser dialog is posted to the UI thread with this receiver for its result.
          view.getActivity().runOnUiThread(new ShowBrowserDialogRunnable(this, network, receiver));
        } else if (exception instanceof CaptchaException) {
          CaptchaException e = (CaptchaException) exception;
          errorFilePath = e.errorFilePath;
          String imageUrl = e.imageUrl;
          // The captcha image URL goes to the view on every captcha failure, while the explanation
          // dialog is gated by captchaShown.
          view.showError(imageUrl);
          appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Captcha");
          if (!captchaShown) {
            captchaShown = true;
            showError2(view.getFragment().getString(R.string.error_link_amazon_captcha), null);
          }
          pageDocument = e.document;
        } else if (exception instanceof ServerErrorException) {
          errorFilePath = ((ServerErrorException) exception).errorFilePath;
          CloseAmazonLoginReceiver receiver = new CloseAmazonLoginReceiver(this, new Handler());
          // The dialog is wired to a CloseAmazonLoginReceiver, which gets the dialog's result on
          // the current thread's looper.
          showError2(view.getFragment().getString(R.string.error_link_amazon_otp_problem), receiver);
        } else if (exception instanceof ParseException2) {
          errorFilePath = ((ParseException2) exception).errorFilePath;
          // Appends a fixed suffix to the generic message to mark this case.
          showError2(view.getFragment().getString(R.string.error_link_amazon) + " (COOKIE NOT ENABLED)", null);
        } else if (exception instanceof ErrorPageException) {
          ErrorPageException errorPageException = (ErrorPageException) exception;
          errorFilePath = ((ScraperException) exception).errorFilePath;
          String errorPage = errorPageException.extraData;
          // With extraData the view loads that URL and the page is kept; without it, a generic
          // verify-identity message is shown and tracked as a failed verification.
          if (errorPage != null) {
            view.showUrl(errorPage);
            pageDocument = errorPageException.document;
          } else {
            appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Verification Failed");
            showError2(view.getFragment().getString(R.string.error_link_amazon_verify_identity), null);
          }
        } else if (exception instanceof AuthPageException) {
          errorFilePath = ((ScraperException) exception).errorFilePath;
          appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Verification Failed");
          showError2(view.getFragment().getString(R.string.error_link_amazon_verify_identity_code), null);
          pageDocument = ((AuthPageException) exception).document;
        } else if (exception instanceof MaintenanceException) {
          appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Verification Failed");
          errorFilePath = ((ScraperException) exception).errorFilePath;
          showError2(view.getFragment().getString(R.string.phone_verification_name), null);
        } else if (exception instanceof ScraperException) {
          appComponent.getAmplitudeHelper().trackEvent("Amazon Credentials v2 Verification Failed");
          errorFilePath = ((ScraperException) exception).errorFilePath;
          showError2(view.getFragment().getString(R.string.error_link_amazon_auth), null);
        } else if (exception instanceof IOException) {
          // Checked after all the ScraperException types, so this message covers the IOExceptions
          // that no branch above claimed.
          showError2(view.getFragment().getString(R.string.error_link_amazon_network), null);
        } else {
          showError2(view.getFragment().getString(R.string.error_link_amazon), null);
        }
      } else {
        // Reset before the alert, so the next failure is counted from one again.
        errorCount = 0;
        Bundle args = new Bundle();
        args.putString("key_title",
            view.getFragment().getString(R.string.error_title));
        args.putString("key_message",
            view.getFragment().getString(R.string.error_link_amazon_two_many_errors));
        String buttonText = view.getFragment().getString(R.string.button_ok);
        args.putString("key_button_message_positive", buttonText);
        // The receiver travels in the alert's arguments as a parcelable, so the dialog can send
        // its result back to it.
        CloseAmazonLoginReceiver r = new CloseAmazonLoginReceiver(this, new Handler());
        args.putParcelable("key_result_receiver", r);
        DialogFragmentManager.showDialogFragment(view.getActivity(),
            DialogFragmentManager.DialogType.ALERT,
            args);
      }
      // Runs for every failure, including the one that triggered the alert; a null exception is
      // reported as "Auth Error: Uncertain".
      Exception error = event.exception;
      String message = error != null ? error.getMessage() : "Auth Error: Uncertain";
      trackResult(false, false, message);
    }
  }

  /**
   * Properties depend on isSuccess: success adds Stored as SmartLock or Local, and failure adds
   * Message instead. For example, trackResult(false, false, "timeout") sends Message "timeout" and
   * no Stored. A null source is sent as Unknown, and New Credential is the inverse of
   * isExistingCredential.
   */
  public final void trackResult(boolean smartLock, boolean isSuccess, String message) {
    AmplitudeHelper.EventProperties eventProperties = new AmplitudeHelper.EventProperties();
    eventProperties.set("External Id", externalId);
    eventProperties.set("Source", source == null ? "Unknown" : source);
    eventProperties.set("New Credential", isExistingCredential ? "False" : "True");
    if (isSuccess) {
      eventProperties.set("Stored", smartLock ? "SmartLock" : "Local");
    } else {
      eventProperties.set("Message", message);
    }
    appComponent.getAmplitudeHelper()
        .trackEventWithProperties(isSuccess ? "Amazon Credentials Entered" : "Amazon Credentials Failed",
            eventProperties);
  }

  /**
   * Records the result with isSuccess true, so it is tracked as an entered credential with Stored
   * taken from smartLock and no Message, then puts the view in its loading state.
   */
  public final void onLoginFailed(boolean smartLock) {
    trackResult(smartLock, true, null);
    view.showLoading();
  }

  /**
   * Posts to the UI thread, so it may be called from any thread; only the ServerErrorException
   * branch passes a receiver, and the others pass null.
   */
  public void showError2(String message, ResultReceiver receiver){
    Timber.tag("AmazonLoginPresenter").d("showError(); error = %s", message);
    view.getActivity().runOnUiThread(
        new ShowErrorDialogRunnable(this, message, receiver));
  }

  /**
   * Paired with dismissProgress, which removes the same PROGRESS dialog type.
   */
  public final void showProgress() {
    Bundle data = new Bundle();
    data.putString("key_message",
        view.getActivity().getString(R.string.link_amazon_wait));
    DialogFragmentManager.showDialogFragment(view.getActivity(),
        DialogFragmentManager.DialogType.PROGRESS,
        data);
  }

  /**
   * Example: the first tap while the piggy is visible posts OPEN_AMAZON_SKIP_CONFIRMATION with
   * SKIP_ONCE true in its bundle. A presenter created with SKIP_ONCE true in its arguments, or a
   * tap with the piggy hidden, posts SKIP_AMAZON_LOGIN at once.
   */
  @Override public void onSkipClicked(boolean isPiggyVisible){
    boolean skipOnce = arguments.getBoolean("SKIP_ONCE", false);
    if (!isPiggyVisible || skipOnce){
      appComponent.getEventBus().post(new ViewActionEvent(ViewAction.SKIP_AMAZON_LOGIN.name()));
    } else {
      Bundle bundle = new Bundle();
      bundle.putBoolean("SKIP_ONCE", true);
      appComponent.getEventBus().post(new ViewActionEvent(ViewAction.OPEN_AMAZON_SKIP_CONFIRMATION.name(), bundle));
    }
  }
}
