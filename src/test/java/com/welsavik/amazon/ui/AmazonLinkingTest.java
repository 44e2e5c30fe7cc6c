package com.welsavik.amazon.ui;

import android.content.Intent;
import android.view.View;

import com.welsavik.StartProgram;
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
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.amazon.login.CookieStore;

import static com.welsavik.auth.SignUpLogInTest.await;
import static com.welsavik.auth.SignUpLogInTest.error;
import static com.welsavik.auth.SignUpLogInTest.open;
import static com.welsavik.auth.SignUpLogInTest.shown;
import static com.welsavik.auth.SignUpLogInTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Linking the retailer account from AmazonLinkingActivity: the app signs in to the retailer's site (the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AmazonLinkingTest {
    static final String EMAIL = "rae@mail.example", PASSWORD = "rae-retail-1";

    @Before public void setUp() throws Exception {
        if (Boolean.getBoolean("test.log") && org.robolectric.shadows.ShadowLog.stream == null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        }
        // RxAndroid keeps the main thread's handler of the first test; each test has its own main looper.
        io.reactivex.android.plugins.RxAndroidPlugins.setMainThreadSchedulerHandler(
                s -> io.reactivex.android.schedulers.AndroidSchedulers.from(android.os.Looper.getMainLooper()));
        StartProgram.installProviders(RuntimeEnvironment.getApplication());
        ShopServer.start();
        ShopServer.reset();
        CookieStore.getInstance().clear();
        RetailerSite.customer(EMAIL, PASSWORD);
        signedIn("owner@mail.example", "owner-pass");
    }

    @After public void tearDown() {
        com.welsavik.auth.SignUpLogInTest.closeAll();
    }

    /** The linking screen with the form filled in and sign in pressed. */
    public static AmazonLinkingActivity submit(String email, String password) {
        AmazonLinkingActivity activity = open(AmazonLinkingActivity.class, new Intent());
        FragmentAmazonLoginBaseBinding form = form(activity);
        form.emailEditText.setText(email);
        form.passwordEditText.setText(password);
        form.signInButton.performClick();
        return activity;
    }

    static FragmentAmazonLoginBaseBinding form(AmazonLinkingActivity activity) {
        return ((AmazonLoginFragment) shown(activity)).binding.loginBaseBinding;
    }

    /** The retailer accounts stored for the signed-in user. */
    public static List<LinkedAccount> linked() {
        User user = SliceDB.searchTable.getUser();
        return SliceDB.encryptedTable.getAccountsByUserId(user.getId());
    }

    @Test public void linkRetailerAccount() throws Exception {
        AmazonLinkingActivity activity = submit(EMAIL, PASSWORD);
        await("linked and closed", activity::isFinishing);
        assertEquals(1, linked().size());
        assertEquals(EMAIL, linked().get(0).getLogin());
        assertEquals(PASSWORD, linked().get(0).getPassword());
        assertTrue(linked().get(0).isValid());
    }
}
