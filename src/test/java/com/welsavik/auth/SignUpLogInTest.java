package com.welsavik.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welsavik.R;
import com.welsavik.SliceApplication;
import com.welsavik.StartProgram;
import com.welsavik.auth.databinding.FragmentLoginBindingImpl;
import com.welsavik.auth.databinding.FragmentSignupEmailBindingImpl;
import com.welsavik.network.controller.AuthController;
import com.welsavik.stub.ShopServer;
import com.welsavik.ui.linkinbox.BootstrapFragment;
import com.welsavik.ui.settings.SettingsActivity;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ui.splash.SignUpActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up and log in from the splash, through the screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpLogInTest {

    @Before public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartProgram.installProviders(context);
        ShopServer.start();
        ShopServer.reset();
    }

    /** Screens of a test, closed after it: the app's bus is the process-wide default one. */
    public static final List<ActivityController<?>> screens = new ArrayList<>();

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    @After public void closeScreens() {
        closeAll();
    }

    public static void closeAll() {
        ShadowLooper.idleMainLooper();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static Fragment shown(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    /** The tour's start button opens sign-up; its first screen is the email screen. */
    static SignUpActivity openSignUp() {
        SplashActivity splash = open(SplashActivity.class, null);
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        return open(SignUpActivity.class, next);
    }

    static void acceptTerms(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        DialogFragment tos = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertNotNull("terms dialog", tos);
        tos.getDialog().findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static AuthController auth() {
        return SliceApplication.instance.appComponent.getAuthController();
    }

    /** A signed-in user, made through the app's own controller. */
    public static void signedIn(String email, String password) throws InterruptedException {
        auth().signUp(email, password, (byte) 1);
        await("signed up", () -> auth().isAuthorized());
    }

    /** An account made through the app's own controller, then logged out again. */
    static void existingAccount(String email, String password) throws InterruptedException {
        signedIn(email, password);
        auth().logout();
        await("logged out", () -> !auth().isAuthorized());
    }

    /** The message of the error dialog on screen, or null. */
    public static String error(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getArguments() != null && "Error".equals(f.getArguments().getString("key_title"))) {
                return f.getArguments().getString("key_message");
            }
        }
        return null;
    }

    /** From the tour: email, terms, the account on the server, the inbox by password, an own password (6+), the retailer step skipped, then home. */
    @Test public void signUpWithEmailThenLinkInboxAndSetPassword() throws Exception {
        SignUpActivity activity = openSignUp();
        SignUpEmailFragment email = (SignUpEmailFragment) shown(activity);
        email.binding.emailField.setText("ann@icloud.com");
        email.binding.createAccountButton.performClick();
        acceptTerms(activity);
        await("inbox password screen", () -> shown(activity) instanceof SignUpPasswordFragment);

        SignUpPasswordFragment inbox = (SignUpPasswordFragment) shown(activity);
        inbox.binding.passwordField.setText("app-pass-1");
        inbox.binding.nextButton.performClick();
        await("own password screen", () -> shown(activity) instanceof SignUpSlicePasswordFragment);

        SignUpSlicePasswordFragment own = (SignUpSlicePasswordFragment) shown(activity);
        own.binding.password.setText(" abc ");
        assertFalse("a password under 6 characters is refused", own.binding.button.isEnabled());
        own.binding.password.setText("secret77");
        own.binding.button.performClick();
        await("retailer step", () -> shown(activity) instanceof com.welsavik.ui.splash.AmazonLoginFragment);

        ((com.welsavik.amazon.databinding.FragmentSignupAmazonLoginBindingImpl)
                ((com.welsavik.ui.splash.AmazonLoginFragment) shown(activity)).binding).titleText.performClick();
        await("skip confirmation", () -> shown(activity) instanceof com.welsavik.amazon.ui.AmazonSkipConfirmationFragment);
        ((com.welsavik.amazon.ui.AmazonSkipConfirmationFragment) shown(activity)).binding.skipText.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.noThanks).performClick();
        await("finding your purchases", () -> shown(activity) instanceof BootstrapFragment);
        ((BootstrapFragment) shown(activity)).binding.titleText.performClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShipmentsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test public void signUpRefusedForTakenEmail() throws Exception {
        existingAccount("cid@aol.com", "first-pass");
        SignUpActivity activity = openSignUp();
        SignUpEmailFragment email = (SignUpEmailFragment) shown(activity);
        email.binding.emailField.setText("not-an-email");
        assertFalse(email.binding.createAccountButton.isEnabled());
        email.binding.emailField.setText("cid@aol.com");
        email.binding.createAccountButton.performClick();
        acceptTerms(activity);
        await("error", () -> error(activity) != null);
        assertEquals("An account with this email already exists", error(activity));
        assertTrue(shown(activity) instanceof SignUpEmailFragment);
        assertFalse(auth().isAuthorized());
    }

    @Test public void logInWithEmailAndPasswordThenLogOut() throws Exception {
        existingAccount("dan@aol.com", "dans-pass");
        SignUpActivity activity = openSignUp();
        ((SignUpEmailFragment) shown(activity)).binding.loginText.performClick();
        await("log-in screen", () -> shown(activity) instanceof LogInFragment);
        LogInFragment login = (LogInFragment) shown(activity);
        login.binding.emailField.setText("dan@aol.com");
        login.binding.passwordField.setText("short");
        assertFalse("a password under 6 characters is not sent", login.binding.loginButton.isEnabled());
        login.binding.passwordField.setText("wrong-pass");
        login.binding.loginButton.performClick();
        await("error", () -> error(activity) != null);
        assertEquals("Invalid email or password", error(activity));
        assertFalse(auth().isAuthorized());

        login.binding.passwordField.setText("dans-pass");
        login.binding.loginButton.performClick();
        await("home", () -> activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShipmentsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(auth().isAuthorized());

        SettingsActivity settings = open(SettingsActivity.class, null);
        shadowOf(settings).clickMenuItem(com.welsavik.R.id.mnuLogout);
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
        assertEquals(activity.getString(R.string.error_google_play_services), ShadowToast.getTextOfLatestToast());
        assertFalse(auth().isAuthorized());

        auth().fetchThirdPartyAuthToken("not-a-code", (byte) 1, "ACTION_SIGNUP");
        await("refused code", () -> error(activity) != null);
        assertEquals(activity.getString(R.string.error_google_login), error(activity));

        auth().fetchThirdPartyAuthToken("gia@gmail.com", (byte) 1, "ACTION_SIGNUP");
        await("retailer step", () -> shown(activity) instanceof com.welsavik.ui.splash.AmazonLoginFragment);
        assertTrue(auth().isAuthorized());
    }

    /** Yahoo: the WebView gets the server's page; the server's redirect to the callback URL logs the new user in. */
    @Test public void yahooSignUpThroughTheWebPage() throws Exception {
        SignUpActivity activity = openSignUp();
        SignUpEmailFragment email = (SignUpEmailFragment) shown(activity);
        email.binding.emailField.setText("yui@yahoo.com");
        email.binding.createAccountButton.performClick();
        acceptTerms(activity);
        await("web page", () -> shown(activity) instanceof OAuthLoginFragment);
        OAuthLoginFragment page = (OAuthLoginFragment) shown(activity);
        followToCallback(page.binding.webView);
        await("retailer step", () -> shown(activity) instanceof com.welsavik.ui.splash.AmazonLoginFragment);
        assertTrue(auth().isAuthorized());
    }

    /** Log in with Yahoo, no account picked: the page's result is the server's error, shown; nobody is logged in. */
    @Test public void yahooLogInWithoutAnAccountRefused() throws Exception {
        SignUpActivity activity = openSignUp();
        ((SignUpEmailFragment) shown(activity)).binding.loginText.performClick();
        await("log-in screen", () -> shown(activity) instanceof LogInFragment);
        ((FragmentLoginBindingImpl) ((LogInFragment) shown(activity)).binding).yahooButton.performClick();
        await("web page", () -> shown(activity) instanceof OAuthLoginFragment);
        followToCallback(((OAuthLoginFragment) shown(activity)).binding.webView);
        await("error", () -> error(activity) != null);
        assertEquals("The sign-in was not completed", error(activity));
        assertFalse(auth().isAuthorized());
    }

    /** Asks the server for the page the WebView was given and hands its redirect to the WebView's client. */
    public static void followToCallback(android.webkit.WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.shop.example/api/v1/actions/"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith(auth().getOAuthCallbackUrl()));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);
    }
}
