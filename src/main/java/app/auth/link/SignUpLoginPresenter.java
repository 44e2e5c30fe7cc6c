/*
 * Drives the email sign-up and login screens. chooseProvider takes an email and its provider and
 * starts the matching flow: startGoogleLogin through GoogleAuthController, an account choice
 * through OpenIdLoginController, a direct sign-up with a generated password, or a dialog asking
 * which service the address uses. Activity results come back through handleActivityResult,
 * including the terms dialog's accept or cancel. Started flows are logged to analytics, and the
 * constructor builds the login helpers and registers the OpenID one on the event bus.
 */
package app.auth.link;

import timber.log.Timber;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.welsavik.auth.LoginFragmentContract;
import com.welsavik.auth.R;
import com.welsavik.auth.SignUpEmailFragmentContract;
import com.welsavik.auth.TOSDialogFragment;
import com.welsavik.common.model.MailProvider;
import com.welsavik.common.model.Mailbox;
import com.welsavik.common.model.Provider;
import com.welsavik.common.ui.utils.DialogFragmentManager;
import com.welsavik.common.ui.utils.UIHelper;
import com.welsavik.database.DaoFactory;
import com.welsavik.database.dao.ProviderDao;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.AmplitudeHelper.EventProperties;
import com.welsavik.network.controller.AbstractAuthController;
import com.welsavik.network.controller.AbstractMailboxController;

import com.welsavik.common.ui.utils.ActivityHelper;
import com.welsavik.auth.LinkInboxPresenter;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.passay.CharacterRule;
import org.passay.EnglishCharacterData;
import org.passay.PasswordGenerator;

public class SignUpLoginPresenter implements SignUpEmailFragmentContract.Presenter,
    LoginFragmentContract.Presenter {

  public SignUpEmailFragmentContract.View view;

  public DaoFactory daoFactory;

  public AmplitudeHelper analytics;

  public AbstractAuthController authController;
  public GoogleAuthController thirdPartyLogin;
  public OpenIdLoginController oauthLogin;
  public LoggedInEventHandler loggedInHandler;

  public EventBus eventBus;
  /**
   * The last generated sign-up password, set by signUpWithEmail.
   */
  public String password;
  /**
   * Narrowed from the constructor's int and handed to handleSignInResult.
   */
  public byte authType;
  public Provider provider;
  /**
   * Whether the pending Google login was started as a sign-up; handleActivityResult reads it to
   * pick the action string.
   */
  public boolean signUp;
  public SignUpEmailFragmentContract.SignUpButton signUpButton;

  public final PasswordGenerator passwordGenerator = new PasswordGenerator();
  /**
   * Minimum character counts for generated passwords, filled in the constructor.
   */
  public final List<CharacterRule> passwordRules = new ArrayList<>();
  public SignUpLoginPresenter(
      SignUpEmailFragmentContract.View view,
      AbstractAuthController authController,
      AbstractMailboxController mailboxController,
      DaoFactory daoFactory,
      AmplitudeHelper analytics,
      EventBus eventBus,
      String serverClientId,
      int authType,
      OpenIdLoginController.LoginCallback loginCallback) {

    this.view = view;
    this.authController = authController;
    Timber.tag("SignUpLoginPresenter").v("mAuthController " + this.authController);
    this.daoFactory = daoFactory;
    this.analytics = analytics;
    this.eventBus = eventBus;
    this.authType = (byte) authType;
    this.thirdPartyLogin =
        new GoogleAuthController(view.getFragment(), serverClientId, authType, this.authController, mailboxController, eventBus);
    this.loggedInHandler =
        new LoggedInEventHandler(view.getActivity(), authType, this.authController, eventBus);


    oauthLogin = new OpenIdLoginController(view.getFragment(), loginCallback, this.eventBus);
    // Registers oauthLogin on the event bus so it receives posted events.
    this.eventBus.register(oauthLogin);

    // Generated passwords need at least 2 digits, 2 special, 1 uppercase and 1 lowercase
    // character; with length 12, the other 6 come from any of these sets.
    this.passwordRules.add(new CharacterRule(EnglishCharacterData.Digit, 2));
    this.passwordRules.add(new CharacterRule(EnglishCharacterData.Special, 2));
    this.passwordRules.add(new CharacterRule(EnglishCharacterData.UpperCase, 1));
    this.passwordRules.add(new CharacterRule(EnglishCharacterData.LowerCase, 1));


  }

  public void startGoogleLogin(boolean signUp) {
    thirdPartyLogin.startGoogleLogin();
    this.signUp = signUp;
    // Only logins log Log In Started here; chooseProvider logs sign-ups itself.
    if (!signUp) {
      EventProperties eventProperties = new EventProperties();
      eventProperties.set("Account Type", "Google");
      analytics.trackEventWithProperties("Log In Started", eventProperties);
    }
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    Timber.tag("SignUpLoginPresenter").v("onActivityResult " + requestCode);
    // Request code 10000 goes to handleSignInResult with the action string chosen from signUp.
    if (requestCode == 10000) {
      thirdPartyLogin.handleSignInResult(data, authType, signUp ? "ACTION_SIGNUP" : "ACTION_LOGIN" );
      return true;
    }else if(requestCode == 12345){
      GoogleAuthController thirdPartyLogin = this.thirdPartyLogin;
      // data must be non-null for either result, since its extras are read before resultCode is
      // checked.
      Bundle extras = data.getExtras();
      // On accept, the extras supply the token, new-user flag and action passed to oAuthLogin
      // under the Google account label.
      if (resultCode == Activity.RESULT_OK) {
        thirdPartyLogin.authController.oAuthLogin(extras.getString("THIRD_PARTY_TOKEN"),
            extras.getBoolean("NEW_USER"), (byte) thirdPartyLogin.authType,
            extras.getString("AUTH_ACTION"), "Google");
      } else {
        // On cancel, only the progress dialog is dismissed, posted to the UI thread.
        FragmentActivity activity = thirdPartyLogin.fragment.getActivity();
        DialogFragmentManager.DialogType type = DialogFragmentManager.DialogType.PROGRESS;
        activity.runOnUiThread(() -> DialogFragmentManager.dismissDialogFragment(activity, type));
      }
      return true;
    }
    // Other request codes return false so the caller can handle them.
    return false;
  }

  public void startOutlookLogin(String action, String email) {
    oauthLogin.chooseAccount(MailProvider.OUTLOOK, action, email);
    // Only the login action logs Log In Started; sign-ups are logged by chooseProvider.
    if ("ACTION_LOGIN".equals(action)) {
      EventProperties eventProperties = new EventProperties();
      eventProperties.set("Account Type", "Outlook");
      analytics.trackEventWithProperties("Log In Started", eventProperties);
    }
  }



  public void openSupport() {
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse("https://support.example/hc/en-us/articles/360037344172"));
    view.getActivity().startActivity(i);
  }

  public void showTerms(SignUpEmailFragmentContract.SignUpButton button) {
      this.signUpButton = button;

          TOSDialogFragment dialog = new TOSDialogFragment();
          // The dialog targets the view's fragment with request code 12345, which
          // TosAcceptClickListener and TosCancelClickListener return with their result.
          dialog.setTargetFragment(view.getFragment(), 12345);
          dialog.show(view.getActivity().getSupportFragmentManager(), "tag");
   }

  public void openPrivacyPage() {
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse("https://your-data.example"));
    view.getActivity().startActivity(i);
  }

  public final void chooseProvider(String email, Provider provider) {
    Timber.tag("SignUpLoginPresenter").v("provider " + provider + ", name "
        + (provider != null ? provider.getName() : ""));
    // provider is stored before dispatch; the chain checks providers with equals, and each
    // recognized one sets an Account Type for the Sign Up Started event.
    this.provider = provider;
    EventProperties eventProperties = null;
    if (ProviderDao.gmailProvider.equals(provider)) {
      eventProperties = new EventProperties();
      eventProperties.set("Account Type", "Google");
      startGoogleLogin(true);
    } else if (ProviderDao.yahooProvider.equals(provider)) {
      eventProperties = new EventProperties();
      eventProperties.set("Account Type", "Yahoo");
      startYahooLogin("ACTION_SIGNUP", email);
    } else if (ProviderDao.outlookProvider.equals(provider)) {
      eventProperties = new EventProperties();
      eventProperties.set("Account Type", "Outlook");
      startOutlookLogin("ACTION_SIGNUP", email);
    } else if (ProviderDao.aolProvider.equals(provider) || ProviderDao.icloudProvider.equals(provider)
        || ProviderDao.comcastProvider.equals(provider) || ProviderDao.coxProvider.equals(provider)
        || ProviderDao.verizonProvider.equals(provider)) {
      eventProperties = new EventProperties();
      eventProperties.set("Account Type", "Acme");
      signUpWithEmail(email);
    } else {
      UIHelper.hideKeyboard(view.getActivity());

      // Show dialog to pick provider
      ArrayList<Mailbox> mailboxes = new ArrayList<>();
      mailboxes.add(LinkInboxPresenter.buildMailbox(email, ProviderDao.gmailProvider));
      mailboxes.add(LinkInboxPresenter.buildMailbox(email, ProviderDao.yahooProvider));
      mailboxes.add(LinkInboxPresenter.buildMailbox(email, ProviderDao.aolProvider));
      mailboxes.add(LinkInboxPresenter.buildMailbox(email, ProviderDao.otherProvider));
      // The same array backs the adapter and MailboxPickListener, so a tapped row index maps to
      // the right mailbox.
      Mailbox[] list = mailboxes.toArray(new Mailbox[mailboxes.size()]);

      String prompt = view.getActivity().getString(R.string.which_email_service);
      // which_email_service is used as a format string with the email as its argument.
      String title = String.format(prompt, email);

      MailboxAdapter adapter = new MailboxAdapter(view.getActivity(),
          R.layout.mail_provider_picker_item, list);

      AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivity());
      builder.setTitle(title);
      builder.setAdapter(adapter, new MailboxPickListener(this, list));
      AlertDialog dialog = builder.create();
      dialog.show();

      UIHelper.hideKeyboard(view.getActivity());
    }
    // Only the recognized providers reach this point with properties set.
    if (eventProperties != null) {
      analytics.trackEventWithProperties("Sign Up Started", eventProperties);
    }
  }

  public void signUpWithEmail(String email) {
    Bundle bundle = new Bundle();
    bundle.putString("key_message", view.getActivity().getString(R.string.signup_wait));
    DialogFragmentManager.showDialogFragment(view.getActivity(),
            DialogFragmentManager.DialogType.PROGRESS, bundle);

    String password;

    // Each call makes a new 12-character password that meets passwordRules and keeps it in the
    // password field.
    password = passwordGenerator.generatePassword(12, passwordRules);
    this.password = password;
    // loggedInHandler keeps the email, and its authController and authType are used for the
    // request.
    loggedInHandler.email = email;

    this.loggedInHandler.authController.signUp(email, password, this.loggedInHandler.authType);
  }

  public void startYahooLogin(String action, String email) {
    oauthLogin.chooseAccount(MailProvider.YAHOO, action, email);
    // As in startOutlookLogin, only the login action is logged.
    if ("ACTION_LOGIN".equals(action)) {
      EventProperties eventProperties = new EventProperties();
      eventProperties.set("Account Type", "Yahoo");
      analytics.trackEventWithProperties("Log In Started", eventProperties);
    }
  }

}
