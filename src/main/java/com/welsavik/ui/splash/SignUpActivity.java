/*
 * Runs the sign-up flow in one full-screen container and leaves screen changes to a SignUpRouter
 * that starts at the email step. The router is registered on the event bus while the activity
 * lives, then unregistered and detached from it on destroy. An OpenID login bundle moves the flow
 * to the OAuth login screen with a top-padding flag set. Back always leaves the flow: to home when
 * login is allowed, otherwise to splash. Results for two request codes are forwarded to the login
 * fragment found by its class-name tag.
 */
package com.welsavik.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.auth.link.IntentFactory;
import app.auth.link.OpenIdLoginController;
import app.signup.SignUpRouter;

import com.welsavik.R;
import com.welsavik.auth.OAuthLoginFragment;
import com.welsavik.auth.SignUpEmailFragment;
import com.welsavik.common.databinding.ActivitySimplepane1Binding;
import com.welsavik.ui.common.base.BaseActivity;

import androidx.databinding.DataBindingUtil;

import timber.log.Timber;

public class SignUpActivity extends BaseActivity implements OpenIdLoginController.LoginCallback {
  public ActivitySimplepane1Binding binding;
  public SignUpRouter fragmentSwitcher;

  public FragmentManager fragmentManager = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = DataBindingUtil.setContentView(this, R.layout.activity_simplepane1);
    // The router places each screen into the binding's root container and is given the shared
    // preferences and database.
    fragmentSwitcher = new SignUpRouter(this, binding.rootContainer.getId(), preferences, database);

    // lay the content out behind the status bar
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    fragmentManager = getSupportFragmentManager();

    fragmentSwitcher.navigateTo(SignUpEmailFragment.class.getName(), new Bundle(), false);
    eventBus.register(fragmentSwitcher);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    eventBus.unregister(fragmentSwitcher);
    // Clearing the back reference keeps the router from holding on to the destroyed activity.
    fragmentSwitcher.activity = null;
  }

  @Override
  public boolean shouldCheckLogin() {
    return false;
  }

  @Override public boolean shouldCheckPasscode() {
    return false;
  }

  @Override public void handleLoginBundle(Bundle args) {
    args.putBoolean("key_show_openid_top_padding", true);
    fragmentSwitcher.navigateTo(OAuthLoginFragment.class.getName(), args);
  }

  @Override public void onBackPressed() {
    if(!authController.shouldAllowUserLogin()) {

      Intent intent = IntentFactory.createSplashIntent(this);
      startActivity(intent);
    } else {
      startActivity(IntentFactory.createHomeIntent(this));
    }
    // Finishing keeps the sign-up screen off the back stack after going to splash or home.
    finish();
  }

  @Override public void onActivityResult(int requestCode, int responseCode, Intent resultIntent) {
    Timber.tag("SignUpActivity").v("onActivityResult, requestCode " + requestCode
            + ", responseCode " + responseCode);

    if (requestCode == 19544 || requestCode == 19543) {
      // The lookup uses the class name as tag. The cast is to the sign-up subclass, and the
      // forward is skipped when no such fragment is attached.
      com.welsavik.amazon.ui.AmazonLoginFragment fragment = (AmazonLoginFragment)
          fragmentManager.findFragmentByTag(
              AmazonLoginFragment.class.getName());
      if (fragment != null) {
        fragment.onActivityResult(requestCode, responseCode, resultIntent);
      }
    }

    // super still runs for every result, including forwarded ones.
    super.onActivityResult(requestCode, responseCode, resultIntent);
  }
}
