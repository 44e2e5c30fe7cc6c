/*
 * Runs the home screen. onCreate builds the views and attaches a click listener object to each
 * control. onResume then decides what to show: it sends the user to SplashActivity when the
 * account is not ready, and otherwise switches between the guest layout and the signed-in layout.
 * It also starts or reflects data refresh and import progress, runs the once-a-day sync, opens a
 * pending notice, and shows the tour intro on a guest's first launch. Between onResume and onPause
 * the activity is registered with SliceApplication.lifecycleTracker, and each state change it
 * reports is handed to UiThreadActionRunnable on the UI thread.
 */
package com.welsavik.slicemobile.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welsavik.R;
import com.welsavik.slicemobile.core.SessionManager;
import com.welsavik.slicemobile.core.SliceApplication;
import com.welsavik.slicemobile.core.dao.OrderPackage;
import com.welsavik.slicemobile.ui.adapters.TourPagerAdapter;
import com.welsavik.slicemobile.ui.fragments.DialogFragmentManager;
import com.welsavik.slicemobile.ui.views.BootstrapProgressView;
import com.welsavik.slicemobile.ui.views.HeaderLogoView;
import com.welsavik.slicemobile.utils.AccountUtils;
import com.welsavik.slicemobile.utils.NetworkUtils;
import com.welsavik.slicemobile.utils.RequestState;
import com.welsavik.slicemobile.utils.RequestState.ActionState;
import com.welsavik.slicemobile.utils.RequestType;
import com.welsavik.slicemobile.utils.StateListener;

public class HomeActivity extends RefreshDataActivity implements StateListener
{
  /**
   * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. checkDailySync acts only when
   * strictly more than this has passed since the account's last recorded sync.
   */
  private static final long  ONE_DAY_MILLIS      = 86400000L;
  /**
   * Static, so it outlives a recreated activity within the same process. onResume sets it the
   * first time the tour intro is shown, so the intro appears at most once per process.
   */
  private static boolean     tourShown           = false;
  private HeaderLogoView     headerLogo;
  private ImageView          searchImage;
  private ImageView          addNewImage;
  private ImageView          updatesImage;
  private ImageView          historyImage;
  private ImageView          profileImage;
  private ImageView          historyInfoImage;
  private ImageView          profileInfoImage;
  private Button             signInFacebookButton;
  private Button             signUpButton;
  private Button             logInButton;
  private View               authLayout;
  View tourTopLayout;
  private View tourBottomLayout;
  ViewPager tourPager;
  ImageView tourArrowDownImage;
  ImageView tourArrowUpImage;
  /**
   * Index i holds the indicator for tour page i. initViews fills all five slots in both tour
   * arrays, and showTourPage walks this array by its length.
   */
  ImageView tourPageImages[] = new ImageView[5];
  private View tourPageLayouts[] = new View[5];
  /**
   * Holds the page whose indicator is highlighted; only showTourPage changes it.
   */
  int currentTourPage = 0;
  private TourPagerAdapter tourAdapter;
  private View tourPageLeftLayout;
  private View tourPageRightLayout;
  /**
   * Taken from the launching intent's extras. The first refresh in onResume passes it to
   * refreshData and then clears it, so later resumes send false.
   */
  private boolean userDataUpdated = false;
  /**
   * One-shot flag from the launching intent; shouldTrackSession reads it once and then clears it.
   */
  private boolean skipPasscodeCheck = false;
  
  /**
   * Marks the indicator at page as active and every other one as inactive. For example, page 2
   * lights index 2 and dims 0, 1, 3 and 4. A page outside 0 to 4 dims all five and leaves
   * currentTourPage unchanged.
   */
  private void showTourPage(int page)
  {
    for (int nPage = 0; nPage < tourPageImages.length; nPage++)
    {
      if (nPage == page)
      {
        tourPageImages[nPage].setImageResource(R.drawable.carousel_active);
        currentTourPage = page;
      }
      else
      {
        tourPageImages[nPage].setImageResource(R.drawable.carousel);
      }
    }
  }

  /**
   * true selects the guest layout: the info icons, auth buttons and tour bottom bar are shown,
   * while the history and profile images and the progress view are hidden. false gives the
   * inverse. The search image becomes INVISIBLE rather than GONE, so it keeps its space in the
   * layout.
   */
  private void setAuthMode(boolean show)
  {
    profileInfoImage.setVisibility(show ? View.VISIBLE : View.GONE);
    historyInfoImage.setVisibility(show ? View.VISIBLE : View.GONE);
    historyImage.setVisibility(show ? View.GONE : View.VISIBLE);
    profileImage.setVisibility(show ? View.GONE : View.VISIBLE);
    authLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    progressView.setVisibility(show ? View.GONE : View.VISIBLE);
    tourBottomLayout.setVisibility(show ? View.VISIBLE: View.GONE);
    searchImage.setVisibility(show ? View.INVISIBLE: View.VISIBLE);
  }
  
  /**
   * Undoes the visibility changes made by showTourIntro: it collapses the top panel and shows the
   * down arrow instead of the up arrow.
   */
  private void hideTourTop()
  {
    tourTopLayout.setVisibility(View.GONE);
    tourArrowDownImage.setVisibility(View.VISIBLE);
    tourArrowUpImage.setVisibility(View.GONE);
  }

  /**
   * Must run before onResume, which relies on tourTopLayout, progressView and the auth views being
   * assigned here. Every findViewById result is used without a null check, so each id must exist
   * in home_fragment.
   */
  private void initViews(Bundle savedInstanceState)
  {
    setContentView(R.layout.home_fragment);
    headerLogo = (HeaderLogoView) findViewById(R.id.headerLogoView1);
    headerLogo.initialize();

    progressBar = (ProgressBar) findViewById(R.id.pbWorking);

    searchImage = (ImageView) findViewById(R.id.btnSearch);
    searchImage.setOnClickListener(new SearchClickListener(this));

    addNewImage = (ImageView) findViewById(R.id.imageAddNew);
    addNewImage.setOnClickListener(new AddNewClickListener(this));
    updatesImage = (ImageView) findViewById(R.id.imageUpdates);
    updatesImage.setOnClickListener(new UpdatesClickListener(this));
    historyInfoImage = (ImageView) findViewById(R.id.imageHistoryInfo);
    historyInfoImage.setOnClickListener(new HistoryInfoClickListener(this));
    historyImage = (ImageView) findViewById(R.id.imageHistory);
    historyImage.setOnClickListener(new HistoryClickListener(this));
    profileInfoImage = (ImageView) findViewById(R.id.imageProfileInfo);
    profileInfoImage.setOnClickListener(new ProfileInfoClickListener(this));
    profileImage = (ImageView) findViewById(R.id.imageProfile);
    profileImage.setOnClickListener(new ProfileClickListener(this));
    signInFacebookButton = (Button) findViewById(R.id.buttonSignInFacebook);
    signInFacebookButton
        .setOnClickListener(new SignInFacebookClickListener(this));
    signUpButton = (Button) findViewById(R.id.buttonSignUp);
    signUpButton.setOnClickListener(new SignUpClickListener(this));
    logInButton = (Button) findViewById(R.id.buttonLogIn);
    logInButton.setOnClickListener(new LogInClickListener(this));
    progressView = (BootstrapProgressView) findViewById(R.id.homeBootstrap);
    // Only present when the activity is recreated. The keys match those written by
    // onSaveInstanceState, so the progress view keeps its expanded and locked state.
    if (savedInstanceState != null)
    {
      progressView.setExpanded(savedInstanceState.getBoolean("mIsDetail"));
      progressView.setLocked(savedInstanceState.getBoolean("mIsUpdating"));
    }
    authLayout = findViewById(R.id.layoutAuth);

    Bundle bundle = getIntent().getExtras();
    // With no extras, both userDataUpdated and skipPasscodeCheck keep their default of false.
    if (bundle != null)
    {
      userDataUpdated = bundle.getBoolean("key_user_data_updated");
      skipPasscodeCheck = bundle.getBoolean("key_skip_passcode_check");
    }
    
    tourTopLayout = findViewById(R.id.layoutTourTop);
    tourBottomLayout = findViewById(R.id.layoutTourBottom);
    tourBottomLayout.setOnClickListener(new TourBottomClickListener(this));
    tourArrowDownImage = (ImageView) findViewById(R.id.imageTourArrowDown);
    tourArrowUpImage = (ImageView) findViewById(R.id.imageTourArrowUp);
    tourPageImages[0] = (ImageView) findViewById(R.id.imageTourPage0);
    tourPageImages[1] = (ImageView) findViewById(R.id.imageTourPage1);
    tourPageImages[2] = (ImageView) findViewById(R.id.imageTourPage2);
    tourPageImages[3] = (ImageView) findViewById(R.id.imageTourPage3);
    tourPageImages[4] = (ImageView) findViewById(R.id.imageTourPage4);
    tourPageLayouts[0] = findViewById(R.id.layoutTourPage0);
    tourPageLayouts[1] = findViewById(R.id.layoutTourPage1);
    tourPageLayouts[2] = findViewById(R.id.layoutTourPage2);
    tourPageLayouts[3] = findViewById(R.id.layoutTourPage3);
    tourPageLayouts[4] = findViewById(R.id.layoutTourPage4);
    
    tourPager = (ViewPager) findViewById(R.id.tourPager);
    tourAdapter = new TourPagerAdapter(getSupportFragmentManager());
    tourPager.setAdapter(tourAdapter);
    tourPager.setOnPageChangeListener(new TourPageChangeListener(this));
    // Each page layout gets its own index (0 to 4) as its tag and its own TourPageClickListener
    // instance.
    for (int nPage = 0; nPage < tourPageLayouts.length; nPage++)
    {
      tourPageLayouts[nPage].setTag(new Integer(nPage));
      tourPageLayouts[nPage].setOnClickListener(new TourPageClickListener(this));
    }
    tourPageLeftLayout = findViewById(R.id.layoutTourPageLeft);
    tourPageLeftLayout.setOnClickListener(new TourLeftClickListener(this));
    tourPageRightLayout = findViewById(R.id.layoutTourPageRight);
    tourPageRightLayout.setOnClickListener(new TourRightClickListener(this));
  }

  /**
   * Returns false exactly once after a launch with key_skip_passcode_check set to true. The flag
   * is reset on that call, so every later call returns true.
   */
  @Override
  protected final boolean shouldTrackSession()
  {
    boolean bTrackSession = true;
    if (skipPasscodeCheck)
    {
      skipPasscodeCheck = false;
      bTrackSession = false;
    }
    return bTrackSession; 
  }
  
  /**
   * Opens the top tour panel, swaps the down arrow for the up arrow, and slides layoutTour down
   * into place. The slide starts 450 pixels above its position and lasts 800 ms.
   */
  final void showTourIntro()
  {
    tourTopLayout.setVisibility(View.VISIBLE);
    tourArrowDownImage.setVisibility(View.GONE);
    tourArrowUpImage.setVisibility(View.VISIBLE);

    View tourInAppLayout = (View) findViewById(R.id.layoutTour);
    TranslateAnimation anim = new TranslateAnimation(0, 0, -450, 0);
    anim.setDuration(800);
    tourInAppLayout.startAnimation(anim);
  }
  
  /**
   * Plays the same 800 ms slide-in as showTourIntro but leaves the visibility of the panel and
   * arrows unchanged.
   */
  private void animateTourIn()
  {
    View tourInAppLayout = (View) findViewById(R.id.layoutTour);
    TranslateAnimation anim = new TranslateAnimation(0, 0, -450, 0);
    anim.setDuration(800);
    tourInAppLayout.startAnimation(anim);
  }
  
  /**
   * Shows the ready state until the account has loaded data at least once. After that it only
   * refreshes the last-updated display.
   */
  final void updateBootstrapState()
  {
    if (!SliceApplication.logoutHelper.getAccountState().hasLoadedData())
    {
      progressView.showReady();
    }
    else
    {
      progressView.refreshLastUpdated();
    }
  }
  
  /**
   * Keeps a per-account timestamp. For example, if the last sync was 90,000,000 ms ago, 90,000,000
   * > 86,400,000, so the current time is stored and then the daily refresh and cleanup run. A gap
   * of exactly one day does not trigger a sync.
   */
  private static void checkDailySync()
  {
    String sUserId = AccountUtils.getAccountName();
    long lastSyncTime = AccountUtils.getLastDailySync(sUserId);
    long nowTime = System.currentTimeMillis();
    if (nowTime - lastSyncTime > ONE_DAY_MILLIS)
    {
      AccountUtils.setLastDailySync(sUserId, nowTime);
      SessionManager.refreshDaily();
      SessionManager.cleanupDaily();
    }
  }
  
  @Override
  protected final void showLoading()
  {
    super.showLoading();
  }
  
  @Override
  protected final void showBusy()
  {
    super.showBusy();
  }

  /**
   * Views may only be changed on the UI thread. runOnUiThread therefore posts the state, action
   * and extras to UiThreadActionRunnable, whatever thread the tracker calls from.
   */
  @Override
  public final void onRequestStateChanged(RequestState.Action requestType, ActionState state,
      Bundle extras)
  {
    SliceApplication.logger.debug("ACTION: " + requestType + " STATE: " + state);
    runOnUiThread(new UiThreadActionRunnable(this, state, requestType, extras));
  }

  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Starts the exit intent instead of the default back behaviour, so the activity is not finished
   * here.
   */
  @Override
  public void onBackPressed()
  {
    startActivity(IntentFactory.exitIntent());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initViews(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    super.onCreateOptionsMenu(menu);
    final MenuInflater moInflater = getMenuInflater();
    moInflater.inflate(R.menu.refresh_menu, menu);

    return true;
  }

  /**
   * Returns true for the four handled menu ids and false for any other, leaving those to the
   * framework.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean bResult = true;
    Intent intent;
    switch (item.getItemId())
    {

    case R.id.mnuLogout:
      // The progress dialog is shown before logout() is called, so it is on screen while the
      // logout runs.
      Bundle args = new Bundle();
      args.putString("key_message",
          getString(R.string.dialog_logout_message));
      DialogFragmentManager.showDialog(HomeActivity.this,
          DialogFragmentManager.SliceDialogFragment.PROGRESS, args, null);
      SliceApplication.logoutHelper.logout();
      break;
    case R.id.mnuAddPackage:
      intent = IntentFactory.addPackageIntent((OrderPackage) null);
      startActivity(intent);
      break;

    case R.id.mnuRefresh:
      forceRefresh();
      break;

      case R.id.mnuSettings:
        intent = IntentFactory.settingsIntent();
        startActivity(intent);
        break;

    default:
      bResult = false;
    }

    return bResult;
  }

  /**
   * Pairs with addListener in onResume, so no state callbacks arrive while the activity is paused.
   */
  @Override
  public void onPause()
  {
    SliceApplication.lifecycleTracker.removeListener(this);
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The top tour panel starts collapsed on every resume. Only the first-launch guest branch at
    // the end of this method opens it again.
    tourTopLayout.setVisibility(View.GONE);

    // If the account is not ready, SplashActivity is started with CLEAR_TOP and this activity
    // finishes. None of the steps below run in that case.
    if (!SliceApplication.logoutHelper.getAccountState().isReady())
    {
      Intent intent = new Intent(SliceApplication.instance,
          SplashActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    }
    else
    {
      updateProgressView(false);
      
      if (SliceApplication.logoutHelper.getAccountState().isGuest())
      {
        setAuthMode(true);
      }
      else
      {
        setAuthMode(false);
        // Only the signed-in branch hides the loading indicator at this point; the guest branch
        // leaves it as it was.
        setLoadingVisible(false);
      }
      // The listener is added before the current states are read, so a change that happens after
      // this point is still reported through onRequestStateChanged.
      SliceApplication.lifecycleTracker.addListener(this);
      ActionState ordersState = SliceApplication.lifecycleTracker.getState(RequestType.ORDERS);
      ActionState newDataState = SliceApplication.lifecycleTracker.getState(RequestType.NEWDATA);
      
      SliceApplication.logger.debug("ORDERS: -------------" + ordersState);
      SliceApplication.logger.debug("NewData: -------------" + newDataState);
      
      // No orders request is running. A refresh starts only when the device is online and no
      // re-login is required. Offline, the current time is recorded as the last update and the
      // loading indicator is hidden.
      if (ActionState.STATE_INPROGRESS != ordersState)
      {
        if (NetworkUtils.isConnected() && !SliceApplication.getMustRelogin())
        {
          refreshData(false, userDataUpdated);
        }
        // Cleared whether or not a refresh started, so the flag from the intent applies to one
        // resume at most.
        userDataUpdated = false;
        if (!NetworkUtils.isConnected())
        {
          AccountUtils.setLastUpdateTime(AccountUtils.getAccountName(), System.currentTimeMillis());
          setLoadingVisible(false);
        }
      }
      else
      {
        // An orders request is already running, so the loading indicator is shown instead of
        // starting another refresh.
        if (ActionState.STATE_INPROGRESS == ordersState || ActionState.STATE_INPROGRESS == newDataState)
        {
          setLoadingVisible(true);
        }
      }

      // Staged items show the importing state with their count; for example, 3 staged items give
      // showImporting(3).
      int nStaged = SliceApplication.dataStore.getImportStatus().getStagedCount();
      if (nStaged > 0)
      {
        setLoadingVisible(true);
        progressView.showImporting(nStaged);
      }

      // While an import runs, the view shows detailed progress when it is available and the
      // last-updated display when it is not. With no import running, updateBootstrapState picks
      // between ready and last-updated.
      if (SliceApplication.dataStore.getImportStatus().isImporting())
      {
        setLoadingVisible(true);
        if (SliceApplication.dataStore.getImportStatus().hasImportProgress())
        {        
          progressView.showImportProgress();
        }
        else
        {
          progressView.refreshLastUpdated();
        }
      }
      else
      {
        updateBootstrapState();
      }

      String regid = SliceApplication.c2dmManager.getRegistrationId(this);
      if (regid != null && regid.length() > 0)
      {
        SliceApplication.c2dmManager.register(this, "push.sender@mail.example");
      }

      // Runs on every resume that gets this far, but does work at most once per day per account.
      checkDailySync();

      // The flag is cleared right after the notice screen starts, so the notice opens only once.
      if (AccountUtils.isNoticePending())
      {
        Intent intent = IntentFactory.noticeIntent();
        startActivity(intent);
        AccountUtils.setNoticePending(false);
      }  
      
      // All three conditions must hold: first launch, tour not yet shown in this process, and a
      // guest account.
      if (AccountUtils.getLaunchCount() == 1 && !tourShown && 
            SliceApplication.logoutHelper.getAccountState().isGuest())
      {
        showTourIntro();
        tourShown = true;
      }
    }
  }

  /**
   * Saves the progress view's expanded and locked flags under the keys that initViews reads back
   * on recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putBoolean("mIsDetail", progressView.isExpanded());
    outState.putBoolean("mIsUpdating", progressView.isLocked());

  }

  /**
   * Signed-in users get the app's own search screen, and guests get nothing. Returning false means
   * the system search UI is never launched.
   */
  @Override
  public boolean onSearchRequested()
  {
    boolean bGuest = SliceApplication.logoutHelper.getAccountState().isGuest();
    if (!bGuest)
    {
      Intent searchIntent = IntentFactory.searchIntent(true);
      startActivity(searchIntent);
    }
    return false;
  }

}
