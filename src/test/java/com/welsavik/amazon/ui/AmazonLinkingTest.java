package com.welsavik.amazon.ui;

import android.content.Intent;
import android.view.View;

import com.welsavik.ShopTestKit;
import com.welsavik.amazon.databinding.FragmentAmazonLoginBaseBinding;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.User;
import com.welsavik.database.SliceDB;
import com.welsavik.stub.RetailerSite;
import com.welsavik.stub.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.amazon.login.CookieStore;

import static com.welsavik.ShopTestKit.open;
import static com.welsavik.ShopTestKit.shown;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Linking the retailer account from AmazonLinkingActivity: the app signs in to the retailer's site (the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AmazonLinkingTest {
    static final String EMAIL = "rae@mail.example", PASSWORD = "rae-retail-1";

    @Before public void setUp() throws Exception {
        newProcess();
        ShopTestKit.signIn("owner@mail.example");
        CookieStore.getInstance().clear();
        RetailerSite.customer(EMAIL, PASSWORD);
    }

    @After public void tearDown() {
        ShopTestKit.closeAll();
    }

    /**
     * The retailer screens' component (ComponentHolder) is built once a process, on the first application; the tests of
     * a class share a JVM, so each test has it built again on its own application, as a new process would.
     */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field delegate = app.injection.ComponentHolder.class.getDeclaredField("applicationComponent$delegate");
        delegate.setAccessible(true);
        Object lazy = delegate.get(null);
        java.lang.reflect.Field value = lazy.getClass().getDeclaredField("_value"), initializer = lazy.getClass().getDeclaredField("initializer");
        value.setAccessible(true);
        initializer.setAccessible(true);
        if (initializer.get(lazy) != null) return;
        value.set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null));
        java.lang.reflect.Field build = Class.forName("app.injection.ComponentHolder$ComponentInitializer").getField("INSTANCE");
        build.setAccessible(true);
        initializer.set(lazy, build.get(null));
    }

    /** The linking screen with the form filled in and sign in pressed. */
    public static AmazonLinkingActivity submit(String email, String password) {
        AmazonLinkingActivity activity = open(AmazonLinkingActivity.class, new Intent());
        signInAgain(activity, email, password);
        return activity;
    }

    static FragmentAmazonLoginBaseBinding form(AmazonLinkingActivity activity) {
        return ((AmazonLoginFragment) shown(activity)).binding.loginBaseBinding;
    }

    /** The retailer accounts stored for the signed-in user. */
    public static List<LinkedAccount> linked() {
        User user = SliceDB.userDao.getUser();
        return SliceDB.linkedAccountDao.getAccountsByUserId(user.getId());
    }

    /** Waits for the error dialog, closes it with its button and returns its message. */
    static String takeError(AmazonLinkingActivity activity) throws Exception {
        androidx.fragment.app.DialogFragment[] shown = new androidx.fragment.app.DialogFragment[1];
        waitFor("error dialog", () -> (shown[0] = ShopTestKit.errorDialog(activity)) != null && shown[0].getDialog() != null);
        ((android.app.AlertDialog) shown[0].getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return shown[0].getArguments().getString("key_message");
    }

    static void signInAgain(AmazonLinkingActivity activity, String email, String password) {
        FragmentAmazonLoginBaseBinding form = form(activity);
        form.emailEditText.setText(email);
        form.passwordEditText.setText(password);
        form.signInButton.performClick();
    }

    @Test public void linkRetailerAccount() throws Exception {
        AmazonLinkingActivity activity = submit(EMAIL, PASSWORD);
        waitFor("linked and closed", activity::isFinishing);
        assertEquals(1, linked().size());
        assertEquals(EMAIL, linked().get(0).getLogin());
        assertEquals(PASSWORD, linked().get(0).getPassword());
        assertTrue(linked().get(0).isValid());
        assertEquals("linked", com.welsavik.SliceApplication.instance.appComponent.getPreferences().getLinkedAmazonStatus());
        try (android.database.Cursor row = SliceDB.linkedAccountDao.helper.getReadableDatabase().rawQuery("select login, password from linked_accounts", null)) {
            assertTrue(row.moveToNext());
            assertFalse("stored encrypted", row.getString(0).contains(EMAIL) || row.getString(1).contains(PASSWORD));
        }
        String userId = SliceDB.userDao.getUser().getId();
        waitFor("credentials in the element storage", () -> "OK".equals(ShopServer.element(userId, "amzn_status")));
        assertEquals(EMAIL, ShopServer.element(userId, "amzn_login"));
        assertEquals(PASSWORD, ShopServer.element(userId, "amzn_password"));
    }

    /** Learn more opens the explainer; its button brings back the form. */
    @Test public void learnMoreThenBackToTheForm() throws Exception {
        AmazonLinkingActivity activity = open(AmazonLinkingActivity.class, new Intent());
        form(activity).learnMoreLink.performClick();
        waitFor("learn more", () -> shown(activity) instanceof AmazonLearnMoreFragment);
        ((AmazonLearnMoreFragment) shown(activity)).getView().findViewById(com.welsavik.amazon.R.id.link).performClick();
        waitFor("form", () -> shown(activity) instanceof AmazonLoginFragment);
    }

    /** The eye shows the password, and a second tap hides it again. */
    @Test public void passwordToggleShowsThenHides() throws Exception {
        AmazonLinkingActivity activity = open(AmazonLinkingActivity.class, new Intent());
        FragmentAmazonLoginBaseBinding form = form(activity);
        int variation = android.text.InputType.TYPE_MASK_VARIATION;
        form.passwordToggle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, form.passwordEditText.getInputType() & variation);
        form.passwordToggle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD, form.passwordEditText.getInputType() & variation);
    }

    /** A wrong password is refused; after the second the retailer asks for a captcha, answered with the right password. */
    @Test public void wrongPasswordRefusedThenCaptchaAnswered() throws Exception {
        AmazonLinkingActivity activity = submit(EMAIL, "not-the-password");
        assertEquals("Your password is incorrect.", takeError(activity));
        assertTrue(linked().isEmpty());

        signInAgain(activity, EMAIL, "still-not-it");
        assertEquals("Please type the characters shown in the picture.", takeError(activity));
        FragmentAmazonLoginBaseBinding form = form(activity);
        assertEquals(View.VISIBLE, form.captchaLayout.getVisibility());
        form.getRoot().findViewById(com.welsavik.amazon.R.id.captchaInstruction).performClick();
        android.app.Dialog example = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(example instanceof app.amazon.link.dialog.CaptchaExampleDialog && example.isShowing());
        example.findViewById(com.welsavik.amazon.R.id.gotIt).performClick();
        assertFalse(example.isShowing());
        form.captchaEditText.setText(RetailerSite.captchaText());
        signInAgain(activity, EMAIL, PASSWORD);
        waitFor("linked and closed", activity::isFinishing);
        assertEquals(EMAIL, linked().get(0).getLogin());
    }

    /** The retailer asks to verify the sign-in with a code sent by email: the code field shows, a wrong code is refused, the code sent links the account. */
    @Test public void codeFormAnswered() throws Exception {
        RetailerSite.askCode(EMAIL);
        AmazonLinkingActivity activity = submit(EMAIL, PASSWORD);
        FragmentAmazonLoginBaseBinding form = form(activity);
        waitFor("code field", () -> form.loadingSection.getVisibility() == View.VISIBLE);
        wrongThenRightCode(activity, form, form.verificationCodeEditText);
    }

    /** A wrong code in the field is refused and links nothing; the code sent then links the account. */
    private static void wrongThenRightCode(AmazonLinkingActivity activity, FragmentAmazonLoginBaseBinding form, android.widget.EditText field) throws Exception {
        field.setText("12345");
        form.signInButton.performClick();
        assertEquals("That code didn't work. Please check it and try again.", takeError(activity));
        assertTrue(linked().isEmpty());
        field.setText(RetailerSite.codeSent(EMAIL));
        form.signInButton.performClick();
        waitFor("linked and closed", activity::isFinishing);
        assertEquals(EMAIL, linked().get(0).getLogin());
    }

    /** A two-step account: the code field shows; a wrong code is refused, the code of the account's authenticator links it. */
    @Test public void twoStepCodeAnswered() throws Exception {
        RetailerSite.twoStep(EMAIL);
        AmazonLinkingActivity activity = submit(EMAIL, PASSWORD);
        String askCode = "Please enter the code from your two-step verification.";
        assertEquals(askCode, takeError(activity));
        FragmentAmazonLoginBaseBinding form = form(activity);
        assertEquals(View.VISIBLE, ((com.welsavik.amazon.databinding.FragmentAmazonLoginBaseBindingImpl) form).twoStepSection.getVisibility());
        wrongThenRightCode(activity, form, form.twoStepEditText);
    }

    /** An unknown email and a two-step account each show their message; the third failure in a row shows too many errors and closes. */
    @Test public void failuresShownThenTooMany() throws Exception {
        RetailerSite.customer("tess@mail.example", "tess-pass");
        RetailerSite.twoStep("tess@mail.example");
        AmazonLinkingActivity activity = submit("nobody@mail.example", PASSWORD);
        assertEquals("We couldn't find an account with that email.", takeError(activity));
        signInAgain(activity, "tess@mail.example", "tess-pass");
        assertEquals("Please enter the code from your two-step verification.", takeError(activity));
        signInAgain(activity, EMAIL, "wrong");
        assertEquals("Too many errors. Please try again later.", takeError(activity));
        waitFor("closed", activity::isFinishing);
        assertTrue(linked().isEmpty());
    }
}
