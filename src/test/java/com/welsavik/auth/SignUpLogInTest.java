/*
 * Drives the sign-up and log-in screens by setting field texts, clicking buttons and accepting the
 * terms, then polls with waitFor until the expected fragment, error or finish appears, since
 * screen changes and server replies land asynchronously. Outcomes are read from three places:
 * auth().isAuthorized(), the error the activity shows, and the next activity it started.
 * existingAccount puts an account on the server through the auth controller and signs out again,
 * so a test can begin from the splash screens with that email already taken.
 */
package com.welsavik.auth;

import android.content.Intent;

import com.welsavik.R;
import com.welsavik.ShopTestKit;
import com.welsavik.auth.databinding.FragmentLoginBindingImpl;
import com.welsavik.auth.databinding.FragmentSignupEmailBindingImpl;
import com.welsavik.ui.linkinbox.BootstrapFragment;
import com.welsavik.ui.settings.SettingsActivity;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ui.splash.SignUpActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.welsavik.ShopTestKit.acceptTerms;
import static com.welsavik.ShopTestKit.auth;
import static com.welsavik.ShopTestKit.closeAll;
import static com.welsavik.ShopTestKit.error;
import static com.welsavik.ShopTestKit.followToCallback;
import static com.welsavik.ShopTestKit.open;
import static com.welsavik.ShopTestKit.openSignUp;
import static com.welsavik.ShopTestKit.shown;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up and log in from the splash, through the screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpLogInTest {

    /**
     * Each test gets the app and server afresh from ShopTestKit.start before any screen is opened.
     */
    @Before public void setUp() throws Exception {
        ShopTestKit.start();
    }

    @After public void closeScreens() {
        closeAll();
    }

    /** An account made through the app's own controller, then logged out again. */
    static void existingAccount(String email, String password) {
        auth().signUp(email, password, (byte) 1);
        // signUp completes later, so the test polls isAuthorized before logging out; logging out
        // first could race the sign-up.
        waitFor("signed up", () -> auth().isAuthorized());
        auth().logout();
        // Waiting for the sign-out keeps later screens from opening with the user still
        // authorized.
        waitFor("logged out", () -> !auth().isAuthorized());
    }

    /** From the tour: email, terms, the account on the server, the inbox by password, an own password (6+), the retailer step skipped, then home. */
    @Test public void signUpWithEmailThenLinkInboxAndSetPassword() throws Exception {
        // openSignUp lands on the email fragment first, which is why the cast to
        // SignUpEmailFragment holds.
        SignUpActivity activity = openSignUp();
        SignUpEmailFragment email = (SignUpEmailFragment) shown(activity);
        email.binding.emailField.setText("ann@icloud.com");
        email.binding.createAccountButton.performClick();
        // The terms come between the create-account click and the server call, so nothing moves on
        // until they are accepted.
        acceptTerms(activity);
        waitFor("inbox password screen", () -> shown(activity) instanceof SignUpPasswordFragment);

        SignUpPasswordFragment inbox = (SignUpPasswordFragment) shown(activity);
        inbox.binding.passwordField.setText("app-pass-1");
        inbox.binding.nextButton.performClick();
        waitFor("own password screen", () -> shown(activity) instanceof SignUpSlicePasswordFragment);

        SignUpSlicePasswordFragment own = (SignUpSlicePasswordFragment) shown(activity);
        // " abc " is five characters as typed and three if trimmed, under six either way, so the
        // button stays disabled.
        own.binding.password.setText(" abc ");
        assertFalse("a password under 6 characters is refused", own.binding.button.isEnabled());
        // "secret77" has eight characters, which enables the button.
        own.binding.password.setText("secret77");
        own.binding.button.performClick();
        waitFor("retailer step", () -> shown(activity) instanceof com.welsavik.ui.splash.AmazonLoginFragment);

        ((com.welsavik.amazon.databinding.FragmentSignupAmazonLoginBindingImpl)
                ((com.welsavik.ui.splash.AmazonLoginFragment) shown(activity)).binding).titleText.performClick();
        // Tapping the title offers to skip the retailer step, and the skip confirmation appears
        // next.
        waitFor("skip confirmation", () -> shown(activity) instanceof com.welsavik.amazon.ui.AmazonSkipConfirmationFragment);
        ((com.welsavik.amazon.ui.AmazonSkipConfirmationFragment) shown(activity)).binding.skipText.performClick();
        // The skip text opens a dialog; its "no thanks" button moves on to the bootstrap screen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.noThanks).performClick();
        waitFor("finding your purchases", () -> shown(activity) instanceof BootstrapFragment);
        ((BootstrapFragment) shown(activity)).binding.titleText.performClick();
        // Idling lets the posted startActivity run, so getNextStartedActivity has the home intent
        // to return.
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShipmentsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test public void signUpRefusedForTakenEmail() throws Exception {
        existingAccount("cid@aol.com", "first-pass");
        SignUpActivity activity = openSignUp();
        SignUpEmailFragment email = (SignUpEmailFragment) shown(activity);
        // A text with no email form keeps the button disabled, so no request is sent for it.
        email.binding.emailField.setText("not-an-email");
        assertFalse(email.binding.createAccountButton.isEnabled());
        email.binding.emailField.setText("cid@aol.com");
        email.binding.createAccountButton.performClick();
        acceptTerms(activity);
        waitFor("error", () -> error(activity) != null);
        assertEquals("An account with this email already exists", error(activity));
        // The refusal leaves the user on the email fragment, with no move to the password step.
        assertTrue(shown(activity) instanceof SignUpEmailFragment);
        assertFalse(auth().isAuthorized());
    }

    @Test public void logInWithEmailAndPasswordThenLogOut() throws Exception {
        existingAccount("dan@aol.com", "dans-pass");
        SignUpActivity activity = openSignUp();
        ((SignUpEmailFragment) shown(activity)).binding.loginText.performClick();
        waitFor("log-in screen", () -> shown(activity) instanceof LogInFragment);
        LogInFragment login = (LogInFragment) shown(activity);
        login.binding.emailField.setText("dan@aol.com");
        // "short" has five characters, one under the six needed to enable the button.
        login.binding.passwordField.setText("short");
        assertFalse("a password under 6 characters is not sent", login.binding.loginButton.isEnabled());
        // "wrong-pass" passes the length rule, so it reaches the server and the refusal comes from
        // there.
        login.binding.passwordField.setText("wrong-pass");
        login.binding.loginButton.performClick();
        waitFor("error", () -> error(activity) != null);
        assertEquals("Invalid email or password", error(activity));
        assertFalse(auth().isAuthorized());

        // The same log-in fragment is reused after the error, and only the password changes.
        login.binding.passwordField.setText("dans-pass");
        login.binding.loginButton.performClick();
        // Finishing the sign-up activity is the sign of success here; the home intent is then
        // checked directly.
        waitFor("home", () -> activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShipmentsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(auth().isAuthorized());

        SettingsActivity settings = open(SettingsActivity.class, null);
        // clickMenuItem calls the activity's menu handler as a tap would, without any menu being
        // drawn.
        shadowOf(settings).clickMenuItem(com.welsavik.R.id.mnuLogout);
        // This is checked right after the click, with no waitFor, so it passes only if logout
        // takes effect within the click.
        assertFalse(auth().isAuthorized());
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Google: Robolectric has no Play services, so the button ends in the app's own error (a toast); the
     * sign-in's answer, a server auth code (the stand-in server takes the account's email as the code), then
     * goes the way handleSignInResult sends it, and the new user is in.
     */
    @Test public void googleSignUp() throws Exception {
        SignUpActivity activity = openSignUp();
        SignUpEmailFragment email = (SignUpEmailFragment) shown(activity);
        ((FragmentSignupEmailBindingImpl) email.binding).googleButton.performClick();
        acceptTerms(activity);
        // Without Play services the flow stops at the app's toast, and no account is created.
        assertEquals(activity.getString(R.string.error_google_play_services), ShadowToast.getTextOfLatestToast());
        assertFalse(auth().isAuthorized());

        // The answer handleSignInResult would pass on is fed to the controller directly;
        // "not-a-code" is no account's email, so the server refuses it.
        auth().fetchThirdPartyAuthToken("not-a-code", (byte) 1, "ACTION_SIGNUP");
        waitFor("refused code", () -> error(activity) != null);
        assertEquals(activity.getString(R.string.error_google_login), error(activity));

        // An email as the code is accepted, so the new user is signed in and the flow moves on to
        // the retailer step.
        auth().fetchThirdPartyAuthToken("gia@gmail.com", (byte) 1, "ACTION_SIGNUP");
        waitFor("retailer step", () -> shown(activity) instanceof com.welsavik.ui.splash.AmazonLoginFragment);
        assertTrue(auth().isAuthorized());
    }

    /** Yahoo: the WebView gets the server's page; the server's redirect to the callback URL logs the new user in. */
    @Test public void yahooSignUpThroughTheWebPage() throws Exception {
        SignUpActivity activity = openSignUp();
        SignUpEmailFragment email = (SignUpEmailFragment) shown(activity);
        email.binding.emailField.setText("yui@yahoo.com");
        email.binding.createAccountButton.performClick();
        acceptTerms(activity);
        waitFor("web page", () -> shown(activity) instanceof OAuthLoginFragment);
        OAuthLoginFragment page = (OAuthLoginFragment) shown(activity);
        // followToCallback carries the WebView through the server's redirect to the callback URL
        // that the fragment watches for.
        followToCallback(page.binding.webView);
        waitFor("retailer step", () -> shown(activity) instanceof com.welsavik.ui.splash.AmazonLoginFragment);
        assertTrue(auth().isAuthorized());
    }

    /** The sign-up screen recreated (a rotation): the Yahoo page opens in the new activity. */
    @Test public void yahooSignUpAfterRecreationOpensThePage() throws Exception {
        // recreate() builds a new activity from the old one's saved state; every step after this
        // uses the new instance.
        SignUpActivity activity = (SignUpActivity) ShopTestKit.screen(openSignUp()).recreate().get();
        SignUpEmailFragment email = (SignUpEmailFragment) shown(activity);
        email.binding.emailField.setText("yui@yahoo.com");
        email.binding.createAccountButton.performClick();
        acceptTerms(activity);
        waitFor("web page", () -> shown(activity) instanceof OAuthLoginFragment);
    }

    /** Log in with Yahoo, no account picked: the page's result is the server's error, shown; nobody is logged in. */
    @Test public void yahooLogInWithoutAnAccountRefused() throws Exception {
        SignUpActivity activity = openSignUp();
        ((SignUpEmailFragment) shown(activity)).binding.loginText.performClick();
        waitFor("log-in screen", () -> shown(activity) instanceof LogInFragment);
        ((FragmentLoginBindingImpl) ((LogInFragment) shown(activity)).binding).yahooButton.performClick();
        waitFor("web page", () -> shown(activity) instanceof OAuthLoginFragment);
        // With no account picked, the callback carries the server's error, not a login.
        followToCallback(((OAuthLoginFragment) shown(activity)).binding.webView);
        waitFor("error", () -> error(activity) != null);
        // The shown message comes from the server's error in the callback.
        assertEquals("The sign-in was not completed", error(activity));
        assertFalse(auth().isAuthorized());
    }
}
