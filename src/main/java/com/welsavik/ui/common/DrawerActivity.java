/*
 * Base screen for activities that share the navigation drawer: it fills service fields from the
 * app component, sends users who may not log in to the splash screen, builds the drawer entries
 * and manages the floating action menu, the collapsing toolbar title and data refresh. onCreate
 * stores each dependency in fields such as eventBus, appConfig and authController. It then
 * redirects to splash, or handles start-up extras and calls the subclass's initContent and then
 * setupFabMenu. Drawer clicks map by index onto the list built in getDrawerItems. onResume
 * refreshes the subclass's resources, and onStart and onStop bracket EventBus registration for
 * server error events.
 */
package com.welsavik.ui.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.di3.ActivityComponentImpl;
import app.auth.link.IntentFactory;
import app.crashreport.ZendeskHelper;
import app.gdpr.GdprHelper;
import app.ui.main.drawer.DrawerItemAdapter;
import app.ui.main.drawer.ErrorDialogRunnable;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.SliceApplication;
import com.welsavik.common.model.Shipment;
import com.welsavik.common.model.User;
import com.welsavik.common.ui.EuGDPRIntent;
import com.welsavik.common.utils.Encryptor;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.RefreshConfig;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.controller.UserController;
import com.welsavik.network.job.ServerErrorEvent;
import com.welsavik.ui.common.base.BaseDrawerActivity;
import com.welsavik.ui.details.AddOrderActivity;
import com.welsavik.ui.order.OrdersActivity;
import com.welsavik.ui.pricedrop.PriceDropsActivity;
import com.welsavik.ui.purchase.PurchasesActivity;
import com.welsavik.ui.settings.SettingsActivity;
import com.welsavik.ui.slicendice.SliceNDiceActivity;
import com.welsavik.utils.Preferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;

import timber.log.Timber;

/**
 * Subclasses supply the toolbar title, the content set-up run from onCreate, and the resource ids
 * refreshed on resume.
 */
public abstract class DrawerActivity extends BaseDrawerActivity {
  public static final int DEFAULT_VALUE = 0;

  /**
   * Set by setupAppBar or setupToolbar; null until one of them finds R.id.appBarLayout.
   */
  public AppBarLayout appBarLayout;
  /**
   * Assigned in setupFabMenu; stays null on layouts without R.id.fab, so hideFabMenu and
   * showFabMenu do nothing there.
   */
  public FloatingActionMenu fabMenu;
  @Inject
  public RefreshController refreshController;

  /**
   * Builds the support-desk user from the stored user plus the GCM and request tokens, each
   * RSA-encrypted with the config's public key and Base64-encoded without line wraps. If
   * encryption throws, the exception is swallowed and any token not yet encrypted keeps its
   * initial value, so the user info is still returned. A throw on the first token also skips the
   * second. The user is read from the static userDao, not from the database argument.
   */
  public static ZendeskHelper.ZendeskUser buildUserInfo(SliceDB database, SliceAppConfig appConfig, Preferences preferences) {
    String gcmId = "";
    String requestToken = "";
    User u = SliceDB.userDao.getUser();
    try {
      gcmId = Encryptor.rsaEncrypt(appConfig.publicKey, preferences.getGcmToken(), Base64.NO_WRAP);
      requestToken = Encryptor.rsaEncrypt(appConfig.publicKey, preferences.getRequestToken(), Base64.NO_WRAP);
    } catch (Exception e) {
      // noop
    }
    return new ZendeskHelper.ZendeskUser(u.getId(), u.getUserName(), u.getUserEmail(), gcmId, requestToken, SliceApplication.instance.getAppVersionCodeOnDevice());
  }

  /**
   * Null or an empty array makes refreshData do nothing.
   */
  public abstract int[] getRefreshResourceIds();

  @Override
  public void onLoginRequired() {
    startActivity(IntentFactory.createSplashIntent(this));
  }

  @Override
  public List<Triple<Integer, Integer, String>> getDrawerItems() {
    // Order matters: onDrawerItemSelected switches on the index into this list, so inserting or
    // moving an entry shifts every later case.
    List<Triple<Integer, Integer, String>> objects = new ArrayList();
    objects.add(new ImmutableTriple<>(R.drawable.ic_shipments, R.drawable.ic_shipments_selected, getString(R.string.activity_shipments)));
    objects.add(new ImmutableTriple<>(R.drawable.ic_orders, R.drawable.ic_orders_selected, getString(R.string.activity_orders)));
    objects.add(new ImmutableTriple<>(R.drawable.ic_purchases, R.drawable.ic_purchases_selected, getString(R.string.activity_purchases)));
    objects.add(new ImmutableTriple<>(R.drawable.ic_price_drops, R.drawable.ic_price_drops_selected, getString(R.string.activity_price_drops)));
    objects.add(new ImmutableTriple<>(R.drawable.ic_slice_dice, R.drawable.ic_slice_dice_selected, getString(R.string.activity_slice_n_dice)));
    objects.add(new ImmutableTriple<>(R.drawable.ic_deals, R.drawable.ic_deals_selected, getString(R.string.activity_deals)));
    // Index 6 is the separator entry with 0 for both icons; onDrawerItemSelected has no case for
    // it, so clicking it does nothing.
    objects.add(new ImmutableTriple<>(0, 0, getString(R.string.separator_anchor)));
    objects.add(new ImmutableTriple<>(R.drawable.ic_settings, R.drawable.ic_settings_selected, getString(R.string.activity_settings)));
    objects.add(new ImmutableTriple<>(R.drawable.ic_help, R.drawable.ic_help_selected, getString(R.string.menu_help)));
    return objects;
  }

  @Override
  public DrawerItemAdapter createDrawerAdapter() {
    DrawerItemAdapter adapter = new DrawerItemAdapter(this,
        R.layout.drawer_list_item,
        getDrawerItems());
    // Gives the adapter a separate layout for separator rows, such as the entry at index 6 of the
    // drawer list.
    adapter.separatorLayout = R.layout.drawer_list_separator;
    return adapter;
  }

  @Override
  public boolean shouldCheckLogin() {
    return true;
  }

  @Override
  public boolean shouldCheckPasscode() {
    return true;
  }

  @Override
  public void onDrawerOpened() {
  }

  @Override
  public void onDrawerClosed() {
    // Looked up again instead of using the field, so this works even before setupFabMenu has run;
    // closing without animation avoids a visible collapse.
    final FloatingActionMenu fabMenu = (FloatingActionMenu) findViewById(R.id.fab);
    if (fabMenu != null) fabMenu.close(false);
  }

  @Override
  public void onDrawerItemSelected(int position) {
    // Any exception from starting an activity or opening the help screen is printed and dropped,
    // so a bad click never crashes the screen.
    try {
      switch (position) {
        case 0:// Shipments
          startActivity(IntentFactory.createHomeIntent(this));
          break;
        case 1:// Orders
          startActivity(new Intent(this, OrdersActivity.class));
          break;
        case 2:// Purchases
          // Opens purchases with key_search set to false, the same extras onCreate uses for the
          // key_show_purchases start-up path.
          Bundle bundle2 = new Bundle();
          bundle2.putBoolean("key_search", false);
          Intent intent = new Intent(this, PurchasesActivity.class);
          intent.putExtras(bundle2);
          startActivity(intent);
          break;
        case 3:// Price drop
          startActivity(new Intent(this, PriceDropsActivity.class));
          break;
        case 4:// Slice 'n' Dice
          startActivity(new Intent(this, SliceNDiceActivity.class));
          break;
        case 5:// Deals
          startActivity(IntentFactory.createDealsIntent(this));
          break;
        case 7:// Settings
          startActivity(new Intent(this, SettingsActivity.class));
          break;
        case 8:// Help
          // Help builds fresh user info on each click, so the tokens are re-read and re-encrypted
          // every time.
          zendeskHelper.showSupportActivity(this, buildUserInfo(database, appConfig, preferences));
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Final so every subclass refreshes the same way and varies only the ids from
   * getRefreshResourceIds.
   */
  public final void refreshData() {
    Timber.tag("DrawerActivity").v("resume");
    int[] resIds = getRefreshResourceIds();
    if (resIds != null && resIds.length > 0) {
      // The config asks the controller to check the last refresh time and to mark the resources as
      // loading from the server.
      final RefreshConfig refreshConfig = new RefreshConfig.Builder()
          .setCheckLastRefreshTime(true)
          .setMarkLoadingFromServer(true)
          .setResourceIds(resIds)
          .build();
      refreshController.refresh(refreshConfig);
    }
  }

  /**
   * Subclasses return true to act on the start-up extras of the launching intent.
   */
  public boolean shouldHandleStartupExtras() {
    return false;
  }

  public void setupFabMenu() {
    // Each of the three buttons is assumed present whenever R.id.fab is found, since they are used
    // without null checks.
    fabMenu = (FloatingActionMenu) findViewById(R.id.fab);
    if (fabMenu != null) {
      FloatingActionButton linkInbox = (FloatingActionButton) findViewById(R.id.link_inbox);
      FloatingActionButton addPurchase = (FloatingActionButton) findViewById(R.id.add_purchase);
      FloatingActionButton addShipment = (FloatingActionButton) findViewById(R.id.add_shipment);

      // Each button closes the menu with animation before starting its screen, so the menu is not
      // left open when the user returns.
      linkInbox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          fabMenu.close(true);
          startActivity(IntentFactory.createLinkInboxIntent(DrawerActivity.this));
        }
      });

      addPurchase.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          fabMenu.close(true);
          startActivity(new Intent(DrawerActivity.this, AddOrderActivity.class));
        }
      });

      addShipment.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          fabMenu.close(true);
          // Starts add-shipment with two null arguments and the UNGROUPED status value.
          startActivity(IntentFactory.createAddShipmentIntent(DrawerActivity.this, null, null, Shipment.ShipmentStatus.UNGROUPED.getValue()));
        }
      });
    }
  }

  public void hideFabMenu() {
    if (fabMenu != null) {
      fabMenu.setVisibility(View.GONE);
    }
  }

  public void showFabMenu() {
    if (fabMenu != null){
      fabMenu.setVisibility(View.VISIBLE);
    }
  }

  public void setupAppBar() {
    appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
  }

  public void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    if (toolbar != null) {
      setSupportActionBar(toolbar);
      // A blank title hides the action bar's own title; the text goes into R.id.title instead,
      // which fades in and out as the bar collapses.
      getSupportActionBar().setTitle(" ");

      final TextView titleView = (TextView) findViewById(R.id.title);
      titleView.setText(getToolbarTitle());

      CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
      // Turned off so the collapsing layout draws no title of its own over the custom title view.
      collapsingToolbarLayout.setTitleEnabled(false);

      appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
      // The listener keeps its own state across callbacks: whether the bar counts as collapsed,
      // the cached scroll range and the current fade.
      appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
        public boolean collapsed = false;
        public int scrollRange = -1;
        public FadeAnimation animation = null;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
          // The scroll range is read once on the first callback and then cached.
          if (scrollRange == -1) {
            scrollRange = appBarLayout.getTotalScrollRange();
          }
          // verticalOffset runs from 0 when expanded to minus the scroll range when fully
          // collapsed. With a range of 200, an offset of -200 gives 0, so the title fades in. It
          // fades out only once the sum passes half the range, for example an offset of -90 giving
          // 110 > 100, so small scrolls between the two points do not flicker it.
          if (collapsed == false && scrollRange + verticalOffset == 0) {
            animation = new FadeAnimation(titleView, 0.0f, 1.0f);
            startFadeAnimation();
            collapsed = true;
          } else if (collapsed == true && scrollRange + verticalOffset > scrollRange * 0.5) {
            animation = new FadeAnimation(titleView, 1.0f, 0.0f);
            startFadeAnimation();
            collapsed = false;
          }
        }

        public void startFadeAnimation() {
          // Clears any running fade first so a new fade never competes with the old one; the new
          // one starts from its own fromAlpha.
          titleView.clearAnimation();
          animation.setDuration(300);
          animation.setInterpolator(new DecelerateInterpolator());
          titleView.startAnimation(animation);
        }
      });
    }
  }

  public abstract String getToolbarTitle();

  /**
   * Called at the end of onCreate once the user is allowed in.
   */
  public abstract void initContent(Bundle savedInstanceState);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Every dependency must be in place before the login check below, which uses authController.
    // Each getter result is checked for null before it is stored in its field.
    ActivityComponentImpl component = activityComponent;
    EventBus bus = component.appComponent.getEventBus();
    // Each provided dependency is checked before use, so a null binding fails here in onCreate
    // rather than later. The network state, public key and API service are only checked here.
    Objects.requireNonNull(bus, "Cannot return null from a non-@Nullable component method");
    eventBus = bus;
    AmplitudeHelper amplitude = component.appComponent.getAmplitudeHelper();
    Objects.requireNonNull(amplitude, "Cannot return null from a non-@Nullable component method");
    amplitudeHelper = amplitude;
    ZendeskHelper zendesk = component.appComponent.getZendeskHelper();
    Objects.requireNonNull(zendesk, "Cannot return null from a non-@Nullable component method");
    zendeskHelper = zendesk;
    FirebaseHelper firebase = component.appComponent.getFirebaseHelper();
    Objects.requireNonNull(firebase, "Cannot return null from a non-@Nullable component method");
    firebaseHelper = firebase;
    // The web auth listener, the config's public key and the first API factory result are checked
    // but not stored.
    Objects.requireNonNull(component.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");
    SliceAppConfig config = component.appComponent.getAppConfig();
    Objects.requireNonNull(config, "Cannot return null from a non-@Nullable component method");
    appConfig = config;
    SliceDB db = component.appComponent.getDatabase();
    Objects.requireNonNull(db, "Cannot return null from a non-@Nullable component method");
    database = db;
    Objects.requireNonNull(component.appComponent.getAppConfig().publicKey, "Cannot return null from a non-@Nullable component method");
    Preferences prefs = component.appComponent.getPreferences();
    Objects.requireNonNull(prefs, "Cannot return null from a non-@Nullable component method");
    preferences = prefs;
    AuthController auth = component.appComponent.getAuthController();
    Objects.requireNonNull(auth, "Cannot return null from a non-@Nullable component method");
    authController = auth;
    UserController users = component.appComponent.getUserController();
    Objects.requireNonNull(users, "Cannot return null from a non-@Nullable component method");
    userController = users;
    Objects.requireNonNull(component.appComponent.getApiServiceFactory(), "Cannot return null from a non-@Nullable component method");
    ApiServiceFactory factory = component.appComponent.getApiServiceFactory();
    Objects.requireNonNull(factory, "Cannot return null from a non-@Nullable component method");
    apiServiceFactory = factory;
    RefreshController refresh = component.appComponent.getRefreshController();
    Objects.requireNonNull(refresh, "Cannot return null from a non-@Nullable component method");
    refreshController = refresh;

    // Users who may not log in get the splash screen. finish and a zero transition make the swap
    // invisible, and the return skips initContent and setupFabMenu.
    if (authController.shouldAllowUserLogin() == false) {
      Timber.tag("DrawerActivity").v("not authed user, switch to splash page");
      // not authed user, go to the splash screen instead
      startActivity(IntentFactory.createSplashIntent(this));

      finish();
      overridePendingTransition(0, 0);
      return;
    }

    // Only subclasses that opt in read the start-up flags. Each flag defaults to false and is
    // removed from the intent, so later reads of getIntent do not see it.
    if (shouldHandleStartupExtras()) {
      Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      boolean showStartLinkingMailbox = false;
      boolean showPurchases = false;
      boolean showOrders = false;
      if (extras != null) {
        showStartLinkingMailbox = extras.getBoolean("key_show_start_linking_mailbox");
        intent.removeExtra("key_show_start_linking_mailbox");

        showPurchases = extras.getBoolean("key_show_purchases");
        showOrders = extras.getBoolean("key_show_orders");
        intent.removeExtra("key_show_purchases");
        intent.removeExtra("key_show_orders");
      }
      // At most one screen opens, in priority order: mailbox linking first, then purchases, then
      // orders.
      if (showStartLinkingMailbox) {
        startActivity(IntentFactory.createLinkInboxIntent(this));
      } else if (showPurchases) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_search", false);
        Intent intent2 = new Intent(this, PurchasesActivity.class);
        intent2.putExtras(bundle);
        startActivity(intent2);
      } else if (showOrders) {
        startActivity(new Intent(this, OrdersActivity.class));
      }
    }
    initContent(savedInstanceState);
    setupFabMenu();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Delivered on the main thread while registered between onStart and onStop.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ServerErrorEvent event) {
    if (event.isAuthError()) {
      // isReady serves as a one-shot guard, so only the first auth error, and only while the flag
      // is false, shows a dialog. A second auth error while it is open shows none.
      if (appConfig.isReady == false) {
        appConfig.isReady = true;
        // The receiver's Handler is created on the main thread. When the dialog sends a result
        // through it, the user is logged out and shown the splash screen.
        ResultReceiver receiver = new ResultReceiver(
            new Handler()) {
          @Override
          public void onReceiveResult(int resultCode, Bundle resultData) {
            authController.logoutAndShowSplash(DrawerActivity.this);
          }
        };
        String msg = getString(R.string.error_unauthenticated);
        runOnUiThread(new ErrorDialogRunnable(DrawerActivity.this, msg, receiver));
      }
    } else if (event.isServerInMaintenance()) {
      // isLoaded guards the maintenance dialog the same way; this dialog gets no receiver, so its
      // result triggers nothing here.
      if (appConfig.isLoaded == false) {
        appConfig.isLoaded = true;
        String msg = getString(R.string.error_in_maintenance);
        runOnUiThread(new ErrorDialogRunnable(DrawerActivity.this, msg, null));
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Closing without animation on pause means the menu is shut when the user returns.
    FloatingActionMenu fabMenu = (FloatingActionMenu) findViewById(R.id.fab);
    if (fabMenu != null) {
      fabMenu.close(false);
    }
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    ImageView drawerTheme = (ImageView) findViewById(R.id.drawer_theme);
    findViewById(R.id.drawer_theme_top_padding);
    findViewById(R.id.drawer_theme_bottom_padding);
    findViewById(R.id.drawer_banner);
  }

  @Override
  public void onResume() {
    super.onResume();
    Timber.tag("DrawerActivity").v("onResume");

    // No refresh happens for unauthorized users.
    if (authController.isAuthorized()) {
      // While the EU residency check is pending, refresh only once it reports a non-EU user
      if (GdprHelper.INSTANCE.getCheckPending()) {
        // While the check is pending, a not-EU broadcast triggers the refresh. The EU-resident
        // receiver does nothing, so no refresh follows for those users.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            refreshData();
          }
        }, new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));

        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
          }
        }, new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));

      } else {
        refreshData();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Timber.tag("DrawerActivity").v("onStart");
    // Paired with unregister in onStop, so server error events reach this screen only while it is
    // started.
    eventBus.register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    Timber.tag("DrawerActivity").v("onStop");
    eventBus.unregister(this);
  }

  /**
   * Sets the view's alpha directly on each frame rather than through the transformation argument.
   */
  public static class FadeAnimation extends Animation {
    public View view;
    public float fromAlpha;
    public float toAlpha;

    public FadeAnimation(View view, float fromAlpha, float toAlpha) {
      this.view = view;
      this.fromAlpha = fromAlpha;
      this.toAlpha = toAlpha;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
      // Linear blend from fromAlpha to toAlpha over the interpolated time; fading 0 to 1 at t =
      // 0.5 gives alpha 0.5, and at t = 1 gives full opacity.
      view.setAlpha((toAlpha - fromAlpha) * interpolatedTime + fromAlpha);
    }
  }

}
