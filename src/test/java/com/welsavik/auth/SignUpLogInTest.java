package com.welsavik.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import com.welsavik.R;
import com.welsavik.StartProgram;
import com.welsavik.stub.ShopServer;
import com.welsavik.ui.linkinbox.BootstrapFragment;
import com.welsavik.ui.shipment.ShipmentsActivity;
import com.welsavik.ui.splash.SignUpActivity;
import com.welsavik.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static Fragment shown(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    /** The tour's start button opens sign-up; its first screen is the email screen. */
    static SignUpActivity openSignUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
    }

    static void acceptTerms(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        DialogFragment tos = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertNotNull("terms dialog", tos);
        tos.getDialog().findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
    }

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
        await("finding your purchases", () -> shown(activity) instanceof BootstrapFragment);
        ((BootstrapFragment) shown(activity)).binding.titleText.performClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShipmentsActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
