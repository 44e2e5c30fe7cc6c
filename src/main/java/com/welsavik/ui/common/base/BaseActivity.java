package com.welsavik.ui.common.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.auth.link.IntentFactory;
import app.crashreport.ZendeskHelper;
import app.di3.ActivityComponentImpl;
import app.di4.ActivityModule;

import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.SliceApplication;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.UserController;
import com.welsavik.ui.common.PasscodeActivity;
import com.welsavik.utils.Preferences;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every screen. onCreate builds the activity component and fills the fields below from
 * it. On resume the login gate (shouldCheckLogin, onLoginRequired) and then the passcode gate
 * (shouldCheckPasscode) run; both are off unless a subclass turns them on.
 */
public abstract class BaseActivity extends AppCompatActivity {

  public ActivityComponentImpl activityComponent;

  @Inject public EventBus eventBus;
  @Inject public AmplitudeHelper amplitudeHelper;
  @Inject public ZendeskHelper zendeskHelper;
  @Inject public FirebaseHelper firebaseHelper;
  @Inject public SliceAppConfig appConfig;
  @Inject public SliceDB database;
  @Inject public Preferences preferences;
  @Inject public AuthController authController;
  @Inject public UserController userController;
  @Inject public ApiServiceFactory apiServiceFactory;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    ActivityComponentImpl.Builder builder = ActivityComponentImpl.builder();
    builder.activityModule = new ActivityModule(this);
    builder.appComponent = SliceApplication.instance.appComponent;
    activityComponent = (ActivityComponentImpl) builder.build();
    activityComponent.injectActivity(this);
    // After the component: super.onCreate recreates the saved fragments, which inject from it.
    super.onCreate(savedInstanceState);
  }

  public ActivityComponentImpl getActivityComponent() {
    return activityComponent;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A screen in front starts the session that SliceApplication.isLoggedIn and endSession read.
    if (SliceApplication.SESSION_START_TIME == 0) {
      SliceApplication.SESSION_START_TIME = System.currentTimeMillis();
      preferences.setSessionCount(preferences.getSessionCount() + 1);
    }
    if (shouldCheckLogin() && !authController.isAuthorized()) {
      onLoginRequired();
      return;
    }
    // isFirstRun is set once the passcode was entered and cleared when the session ends.
    if (shouldCheckPasscode() && preferences.getPasscode() && !appConfig.isFirstRun) {
      Intent intent = new Intent(this, PasscodeActivity.class);
      intent.putExtra("key_request_code", 4);
      startActivity(intent);
    }
  }

  /**
   * True for screens that only a logged-in user may see.
   */
  public boolean shouldCheckLogin() {
    return false;
  }

  /**
   * Called on resume when shouldCheckLogin is true and no user is logged in.
   */
  public void onLoginRequired() {
    startActivity(IntentFactory.createSplashIntent(this));
    finish();
  }

  /**
   * True for screens that ask for the passcode, when one is set, before they are shown.
   */
  public boolean shouldCheckPasscode() {
    return false;
  }

  /**
   * True to use the layout's R.id.toolbar as the action bar.
   */
  public boolean showToolbar() {
    return false;
  }

  /**
   * True to show the Up arrow on the toolbar; Up then calls navigateUp.
   */
  public boolean displayHomeAsUp() {
    return false;
  }

  public void navigateUp() {
    finish();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    initToolbar();
  }

  /**
   * Installs R.id.toolbar, if the layout has one and showToolbar is true.
   */
  public void initToolbar() {
    if (!showToolbar()) {
      return;
    }
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUp());
      }
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    navigateUp();
    return true;
  }

  /**
   * Pops the top fragment when the back stack has one.
   */
  public void popBackStackIfNeeded() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager.getBackStackEntryCount() > 0) {
      fragmentManager.popBackStack();
    }
  }
}
