/*
 * Drives Google sign-in for a fragment and carries its result into signup, login, mailbox-link or
 * mailbox-edit flows. start must run first: it builds the sign-in client and registers this object
 * on the event bus. startGoogleLogin checks Play services, shows a progress dialog and launches
 * the sign-in screen, signing out an earlier account first; handleSignInResult then reads the
 * returned Intent. For signup and login the server auth code is exchanged for a token, and the bus
 * events that follow lead to oAuthLogin or a terms dialog, then to saved login preferences and a
 * posted LoggedInEvent, while failures reach handleLoginError.
 */
package app.auth.link;

import timber.log.Timber;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.welsavik.auth.R;
import com.welsavik.auth.TOSDialogFragment;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.network.controller.AbstractAuthController;
import com.welsavik.network.controller.AbstractMailboxController;
import com.welsavik.network.job.auth.FetchThirdPartyAuthTokenJob;
import com.welsavik.network.job.auth.OAuthLogInJob;

import android.widget.Toast;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoogleAuthController {

  public EventBus eventBus;
  public AbstractAuthController authController;
  public AbstractMailboxController mailboxController;
  public Fragment fragment;
  /**
   * Built by start and reused on later calls; startGoogleLogin and the sign-out path need it set.
   */
  public GoogleSignInClient googleSignInClient;
  public String serverClientId;
  public int authType;

  public GoogleAuthController(Fragment fragment, String serverClientId, int authType, AbstractAuthController authController, AbstractMailboxController mailboxController, EventBus eventBus) {
    this.fragment = fragment;
    this.serverClientId = serverClientId;
    this.authType = authType;
    this.authController = authController;
    this.mailboxController = mailboxController;
    this.eventBus = eventBus;
  }

  /**
   * Builds the client once per instance, asking for the email, a server auth code for
   * serverClientId with the flag that forces a refresh-token code, and the mail scope. The
   * fragment must be attached, since a null activity makes requireNonNull throw.
   */
  public void start() {
    if (googleSignInClient == null) {
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
          .requestEmail()
          .requestServerAuthCode(serverClientId, true)
          .requestScopes(new Scope("https://mail.google.com/"))
          .build();

      googleSignInClient = GoogleSignIn.getClient(Objects.requireNonNull(this.fragment.getActivity()), gso);
    }
    this.eventBus.register(this);
  }

  public void startGoogleLogin() {
    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    // Any result other than SUCCESS blocks sign-in; a user-resolvable one also shows the Play
    // services error dialog.
    int result = googleAPI.isGooglePlayServicesAvailable(this.fragment.getActivity());
    boolean playServicesAvailable = true;
    if (result != ConnectionResult.SUCCESS) {
      playServicesAvailable = false;
      if (googleAPI.isUserResolvableError(result)) {
        googleAPI.getErrorDialog(this.fragment.getActivity(), result, 2404).show();
      }
    }
    if (playServicesAvailable) {
      Bundle args = new Bundle();
      args.putString("key_message", fragment.getString(R.string.login_wait));
      Timber.tag("GoogleAuthController").v("start GoogleLoginTask, show progress dialog");
      // The check keeps a second progress dialog from being added when one is already up.
      if (!DialogFragmentManager.isDialogShowing(fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS)) {
        DialogFragmentManager.showDialogFragment(
            fragment.getActivity(), DialogFragmentManager.DialogType.PROGRESS, args);
      }

      // An account that is already signed in is signed out first, with
      // GoogleSignInCompleteListener receiving the completion on this activity.
      if (GoogleSignIn.getLastSignedInAccount(this.fragment.getActivity()) != null) {
        googleSignInClient
            .signOut()
            .addOnCompleteListener(this.fragment.getActivity(), new GoogleSignInCompleteListener(this));
      } else {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result returns through the fragment's onActivityResult under request code 10000.
        this.fragment.startActivityForResult(signInIntent, 10000);
      }
    } else {
      Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.error_google_play_services), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * accountType and authAction are only used on the signup and login paths; an authAction matching
   * none of the four cases does nothing, and the progress dialog stays up.
   */
  public void handleSignInResult(Intent data, byte accountType, String authAction) {
    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    if (result != null && result.isSuccess()) {
      GoogleSignInAccount acct = result.getSignInAccount();
      String code = acct.getServerAuthCode();
      Timber.tag("GoogleAuthController").v("code present: " + (code != null));

      switch(authAction) {
        case "ACTION_SIGNUP":
        case "ACTION_LOGIN":
          Timber.tag("GoogleAuthController").v("Access token retrieved");
          // Only the signup and login paths check for a null code, and a null code there is
          // handled as a login error.
          if (code != null) {
            authController.fetchThirdPartyAuthToken(code, accountType, authAction);
          } else {
            String error = fragment.getString(R.string.error_google_login);
            Timber.tag("GoogleAuthController").e(error);
            handleLoginError(error);
          }
          break;
        case "ACTION_LINK":
          mailboxController.createGoogleMailbox(ProviderDao.gmailProvider, code);
          break;
        case "ACTION_EDIT":
          // The mailbox to edit travels in the same result Intent under key_mailbox.
          Mailbox mailbox = (Mailbox) data.getSerializableExtra("key_mailbox");
          Timber.tag("GoogleAuthController").v("updateGoogleMailboxPassword");
          mailboxController.updateGoogleMailboxPassword(mailbox, code);
          break;
      }
    } else {
      String errorMsg = fragment.getString(R.string.error_google_login);
      handleLoginError(errorMsg);
    }
  }

  /**
   * Dismisses the progress dialog on the UI thread, logs out of Google through authController,
   * then shows the message through GoogleAuthErrorRunnable on the UI thread. The fragment must be
   * attached, or requireNonNull throws.
   */
  public void handleLoginError(String errorMsg) {
    FragmentActivity activity = fragment.getActivity();
    Objects.requireNonNull(activity);
    activity.runOnUiThread(() -> DialogFragmentManager
        .dismissDialogFragment(activity, DialogFragmentManager.DialogType.PROGRESS));
    authController.googleLogout();
    fragment.getActivity().runOnUiThread(new GoogleAuthErrorRunnable(this, errorMsg));
  }

  /**
   * A failed token fetch is handled like a failed sign-in.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FetchThirdPartyAuthTokenJob.FetchedThirdPartyAuthTokenJobEvent.Error event) {
    handleLoginError(
        fragment.getString(R.string.error_google_login));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AbstractAuthController.LoggedInEvent event) {
    AbstractAuthController.LoggedInEvent.Type type = event.getType();
    boolean isSuccess = event.isSuccess();
    // Only failed GOOGLE-type events are handled, including the failed events that the OAuth login
    // handler below posts itself.
    if ((!isSuccess) && type == AbstractAuthController.LoggedInEvent.Type.GOOGLE) {
      handleLoginError(fragment.getString(R.string.error_google_login));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FetchThirdPartyAuthTokenJob.FetchedThirdPartyAuthTokenJobEvent.Success event) {
    // A new user on the login path first gets the terms dialog, carrying the token, action and
    // new-user flag and targeting the fragment with request code 12345; every other case goes
    // straight to oAuthLogin.
    if (event.getNewUser() && event.getAuthAction().equals("ACTION_LOGIN")) {
      TOSDialogFragment dialog = new TOSDialogFragment();
      Bundle args = new Bundle();
      args.putString("THIRD_PARTY_TOKEN", event.getThirdPartyToken());
      args.putString("AUTH_ACTION", event.getAuthAction());
      args.putBoolean("NEW_USER", event.getNewUser());
      dialog.setArguments(args);
      dialog.setTargetFragment(fragment, 12345);
      dialog.show(Objects.requireNonNull(fragment.getActivity()).getSupportFragmentManager(), "tag");
    } else {
      authController.oAuthLogin(event.getThirdPartyToken(), event.getNewUser(), event.getApplicationId(), event.getAuthAction(), "Google");
    }
  }

  /**
   * Without a thread mode this runs on the posting thread. Only Google events for signup or login
   * are handled: success reports a signup or a login, saves the user and its request token, then
   * posts a successful LoggedInEvent; an error posts a failed one, which the handler above turns
   * into handleLoginError, and reports the failure.
   */
  @Subscribe
  public void onEvent(OAuthLogInJob.LoggedInEvent event) {
    if (event.getAccountType().equals("Google")) {
      if ("ACTION_SIGNUP".equals(event.getAuthAction()) ||
          "ACTION_LOGIN".equals(event.getAuthAction())) {
        if (event instanceof OAuthLogInJob.LoggedInEvent.Success) {
          OAuthLogInJob.LoggedInEvent.Success e = (OAuthLogInJob.LoggedInEvent.Success) event;
          if (e.getNewUser()) {
            authController.reportSuccessfulSignUpEvent("Google", e.getUser().getId());
          } else {
            authController.reportSuccessfulLoginEvent("Google");
          }
          authController.saveLoginPreferences(e.getUser(), e.getUser().getRequestToken());
          eventBus.post(new AbstractAuthController.LoggedInEvent(
              AbstractAuthController.LoggedInEvent.Type.GOOGLE,
              true,
              null,
              event.getNewUser()));
        } else if (event instanceof OAuthLogInJob.LoggedInEvent.Error) {
          OAuthLogInJob.LoggedInEvent.Error e = (OAuthLogInJob.LoggedInEvent.Error) event;
          Timber.tag("GoogleAuthController").v("post error LoggedInEvent ");
          eventBus.post(new AbstractAuthController.LoggedInEvent(AbstractAuthController.LoggedInEvent.Type.GOOGLE,
              false, e.getError(), false));
          authController.reportFailedLoginEvent("Google", e.getError().getError());
        }
      }
    }
  }

}
