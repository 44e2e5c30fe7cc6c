/*
 * Entry screen before login. On first creation, a user already allowed to log in is sent straight
 * to home, and this activity finishes without a transition animation. The residency check,
 * full-screen layout and tour pager setup still run in either case. Each start initializes a
 * Branch session with the current intent's data. onNewIntent swaps in the new intent so later
 * reads of getIntent see it.
 */
package com.welsavik.ui.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.auth.link.IntentFactory;
import app.gdpr.GdprHelper;

import com.welsavik.R;
import com.welsavik.external.BranchHelper;
import com.welsavik.ui.common.base.BaseActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Objects;

import javax.inject.Inject;

import org.json.JSONObject;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {
  public FragmentManager fragmentManager = null;

  @Inject
  public BranchHelper branchHelper;

  @Override public boolean shouldCheckLogin() {
    return false;
  }

  @Override public boolean shouldCheckPasscode() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must come first so that branchHelper is set before onStart uses it.
    getActivityComponent().inject(this);

    // On recreation from saved state the home redirect is not repeated.
    if (savedInstanceState == null) {
      if (authController.shouldAllowUserLogin()) {
        Timber.tag("SplashActivity").v("authorized user, switch to home page");
        startActivity(IntentFactory.createHomeIntent(this));
        finish();
        // Called after finish, a zero transition suppresses the exit animation.
        overridePendingTransition(0, 0);
      }
    }
    // The residency check's waiting screen opens over the home or start screen.
    GdprHelper.INSTANCE.checkResidency(this, preferences, apiServiceFactory);

    // lay the content out behind the status bar
    //@formatter:off
    getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    //@formatter:on

    setContentView(R.layout.activity_splash);

    fragmentManager = getSupportFragmentManager();
    // show Tour tabs
    showTour();
  }

  @Override public void onNewIntent(Intent newIntent) {
    // Without setIntent, getIntent would keep returning the intent that first launched the
    // activity.
    setIntent(newIntent);
  }

  @Override public void onStart() {
    super.onStart();
    Branch.BranchReferralInitListener initListener = new Branch.BranchReferralInitListener() {
      @Override
      public void onInitFinished(JSONObject referringParams, BranchError error) {
        Timber.tag("SplashActivity").i("branch onInitFinished");
      }
    };
    Uri data = this.getIntent().getData();
    // Fails at once with a NullPointerException when the helper holds no Branch instance, before
    // any session is built.
    Objects.requireNonNull(branchHelper.branch);
    Branch.sessionBuilder(this).withCallback(initListener).withData(data).init();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // nothing is saved; super is deliberately not called
  }

  private void showTour() {
    // An existing "TOUR" fragment is reused, so the tour is not duplicated.
    Fragment tourFragment = fragmentManager.findFragmentByTag(
        "TOUR");
    if (tourFragment == null) {
      tourFragment = new TourPagerFragment();
    }

    // The transaction is added to the back stack only when entries already exist, so on an empty
    // stack back does not undo the tour.
    if (fragmentManager.getBackStackEntryCount() == 0) {
      fragmentManager.beginTransaction()
          .replace(R.id.container, tourFragment, "TOUR")
          .commit();
    } else {
      fragmentManager.beginTransaction()
          .replace(R.id.container, tourFragment, "TOUR")
          .addToBackStack(null)
          .commit();
    }
  }
}
