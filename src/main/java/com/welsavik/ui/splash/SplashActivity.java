package com.welsavik.ui.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.auth.link.IntentFactory;

import com.welsavik.R;
import com.welsavik.external.BranchHelper;
import com.welsavik.ui.common.base.BaseActivity;

import h.a.a.f_2;

import io.branch.referral.Branch;

import java.util.Objects;

import javax.inject.Inject;

import org.json.JSONObject;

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
    getActivityComponent().inject(this);

    // Only on a fresh create does a logged-in user go straight home, with no transition animation.
    // The rest of onCreate still runs.
    if (savedInstanceState == null) {
      if (authController.shouldAllowUserLogin()) {
        m.a.a.b("SplashActivity").v("authorized user, switch to home page");
        startActivity(IntentFactory.createHomeIntent(this));
        finish();
        overridePendingTransition(0, 0);
      }
    }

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
    // Replaces the stored intent so onStart reads the newest deep-link data.
    setIntent(newIntent);
  }

  @Override public void onStart() {
    super.onStart();
    Branch.c_2 initListener = new Branch.c_2() {
      public void a(JSONObject referringParams, f_2 error) {
        m.a.a.b("SplashActivity").i("branch onInitFinished");
      }
    };
    Uri data = this.getIntent().getData();
    // Fails immediately if the helper holds no Branch instance, before the session is built.
    Objects.requireNonNull(branchHelper.branch);
    Branch.f_2 sessionBuilder = new Branch.f_2(this, null);
    sessionBuilder.a_4 = initListener;
    sessionBuilder.b = data;
    // Starts the Branch session with the launching intent's URI; the callback only logs
    // completion.
    sessionBuilder.a();
  }

  /**
   * Without the super call, fragment and view state is not saved, so the framework does not
   * restore the tour.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // nothing is saved; super is deliberately not called
  }

  /**
   * Shows the tour in the container under the "TOUR" tag. An existing fragment with that tag is
   * reused instead of adding a second.
   */
  private void showTour() {
    Fragment tourFragment = fragmentManager.d(
        "TOUR");
    if (tourFragment == null) {
      tourFragment = new TourPagerFragment();
    }

    if (fragmentManager.e() == 0) {
      fragmentManager.b()
          .l(R.id.container, tourFragment, "TOUR")
          .d();
    } else {
      fragmentManager.b()
          .l(R.id.container, tourFragment, "TOUR")
          .c(null)
          .d();
    }
  }
}
