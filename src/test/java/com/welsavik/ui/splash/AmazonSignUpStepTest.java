/*
 * Walks a new user through sign-up to the retailer login step and checks each way out of it. setUp
 * resets state, clears retailer cookies and registers one retailer customer. retailerStep() then
 * signs up with Google and waits for AmazonLoginFragment, and step() reads that fragment's
 * binding. Tests either sign in with the registered account or skip, through the confirmation
 * screen and sometimes the survey dialog. They then check where the user lands and, through
 * AmazonLinkingTest.linked(), whether any retailer account was linked. Each wait polls
 * shown(activity), the fragment currently on screen.
 */
package com.welsavik.ui.splash;

import android.app.Dialog;

import com.welsavik.R;
import com.welsavik.amazon.databinding.FragmentAmazonLoginBaseBinding;
import com.welsavik.amazon.databinding.FragmentSignupAmazonLoginBindingImpl;
import com.welsavik.amazon.ui.AmazonLinkingTest;
import com.welsavik.amazon.ui.AmazonSkipConfirmationFragment;
import com.welsavik.auth.databinding.FragmentSignupEmailBindingImpl;
import com.welsavik.ShopTestKit;
import com.welsavik.stub.RetailerSite;
import com.welsavik.ui.linkinbox.BootstrapFragment;
import com.welsavik.ui.linkinbox.LinkInboxActivity;
import com.welsavik.ui.shipment.ShipmentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.amazon.link.dialog.AmazonSurveyDialog;
import app.amazon.login.CookieStore;

import static com.welsavik.ShopTestKit.auth;
import static com.welsavik.ShopTestKit.shown;
import static com.welsavik.ShopTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The retailer step of sign-up (ui.splash.AmazonLoginFragment), reached after a Google sign-up, against the retailer site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AmazonSignUpStepTest {
    /**
     * The retailer account registered in setUp; only the linking test types these into the form.
     */
    static final String EMAIL = "gia@mail.example", PASSWORD = "gia-retail-1";

    @Before public void setUp() throws Exception {
        AmazonLinkingTest.newProcess();
        ShopTestKit.start();
        // Emptied before each test so no retailer cookie from an earlier test carries over.
        CookieStore.getInstance().clear();
        RetailerSite.customer(EMAIL, PASSWORD);
    }

    @After public void tearDown() {
        // Closes what the kit opened during the test.
        ShopTestKit.closeAll();
    }

    /** From the tour: Google sign-up (its answer given as in SignUpLogInTest.googleSignUp), then the retailer step. */
    static SignUpActivity retailerStep() throws Exception {
        SignUpActivity activity = ShopTestKit.openSignUp();
        ((FragmentSignupEmailBindingImpl) ((com.welsavik.auth.SignUpEmailFragment) shown(activity)).binding).googleButton.performClick();
        ShopTestKit.acceptTerms(activity);
        // Answers the pending Google token request with a Gmail address, which differs from the
        // retailer EMAIL.
        auth().fetchThirdPartyAuthToken("gia@gmail.com", (byte) 1, "ACTION_SIGNUP");
        waitFor("retailer step", () -> shown(activity) instanceof AmazonLoginFragment);
        return activity;
    }

    static FragmentSignupAmazonLoginBindingImpl step(SignUpActivity activity) {
        // Throws ClassCastException if the fragment on screen is not AmazonLoginFragment, so call
        // it only while the retailer step is shown.
        return (FragmentSignupAmazonLoginBindingImpl) ((AmazonLoginFragment) shown(activity)).binding;
    }

    @Test public void signUpStepLinksTheRetailerAccount() throws Exception {
        SignUpActivity activity = retailerStep();
        FragmentAmazonLoginBaseBinding form = step(activity).loginBaseBinding;
        form.emailEditText.setText(EMAIL);
        form.passwordEditText.setText(PASSWORD);
        form.signInButton.performClick();
        // A successful link ends sign-up: the activity finishes and starts ShipmentsActivity.
        waitFor("home", activity::isFinishing);
        assertEquals(ShipmentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The linked account is the one typed into the form, not the Google address used for
        // sign-up.
        assertEquals(EMAIL, AmazonLinkingTest.linked().get(0).getLogin());
    }

    /** Skip asks for confirmation; "link" there brings the form back, whose skip is then final. */
    @Test public void skipConfirmationLinksBack() throws Exception {
        SignUpActivity activity = retailerStep();
        // A click on the title text is the form's skip; the first one asks for confirmation.
        step(activity).titleText.performClick();
        waitFor("skip confirmation", () -> shown(activity) instanceof AmazonSkipConfirmationFragment);
        ((AmazonSkipConfirmationFragment) shown(activity)).binding.linkButton.performClick();
        waitFor("form again", () -> shown(activity) instanceof AmazonLoginFragment);
        // Back on the form, the test expects skip to go straight on, with no second confirmation.
        step(activity).titleText.performClick();
        waitFor("finding your purchases", () -> shown(activity) instanceof BootstrapFragment);
        // Nothing was linked along this path.
        assertTrue(AmazonLinkingTest.linked().isEmpty());
    }

    /** After the step, the shopping box's link-inbox button goes home, and home opens the inbox linking. */
    @Test public void shoppingBoxLinkInboxStartsLinking() throws Exception {
        SignUpActivity activity = retailerStep();
        step(activity).titleText.performClick();
        waitFor("skip confirmation", () -> shown(activity) instanceof AmazonSkipConfirmationFragment);
        ((AmazonSkipConfirmationFragment) shown(activity)).binding.skipText.performClick();
        // Declines the dialog that the skip opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.noThanks).performClick();
        waitFor("finding your purchases", () -> shown(activity) instanceof BootstrapFragment);
        ((BootstrapFragment) shown(activity)).binding.shoppingBoxBinding.linkInbox.performClick();
        // Lets the click's posted work run so its activity start is recorded.
        ShadowLooper.idleMainLooper();
        // Home is opened with the very intent that sign-up started, and it then starts inbox
        // linking.
        ShipmentsActivity home = ShopTestKit.open(ShipmentsActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(LinkInboxActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Skipping from the confirmation asks why in the survey; once it is answered, sign-up goes on without the account. */
    @Test public void skipSurveyAnswered() throws Exception {
        SignUpActivity activity = retailerStep();
        step(activity).titleText.performClick();
        waitFor("skip confirmation", () -> shown(activity) instanceof AmazonSkipConfirmationFragment);
        ((AmazonSkipConfirmationFragment) shown(activity)).binding.skipText.performClick();
        Dialog survey = ShadowDialog.getLatestDialog();
        // Skipping from the confirmation opens the survey instead of moving on.
        assertTrue(survey instanceof AmazonSurveyDialog && survey.isShowing());
        ShadowLooper.idleMainLooper();
        // Sign-up waits on the survey even after the queued work has run.
        assertTrue("still asking", shown(activity) instanceof AmazonSkipConfirmationFragment);
        survey.findViewById(R.id.option2).performClick();
        // Choosing an option and submitting closes the survey and lets sign-up go on.
        survey.findViewById(R.id.submit).performClick();
        assertFalse(survey.isShowing());
        waitFor("finding your purchases", () -> shown(activity) instanceof BootstrapFragment);
        assertTrue(AmazonLinkingTest.linked().isEmpty());
    }
}
