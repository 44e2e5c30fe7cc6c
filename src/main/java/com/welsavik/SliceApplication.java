/*
 * Starts the app process: it skips all setup in the LeakCanary analyzer process, chooses a Timber
 * tree and a Retrofit log level from the build type, builds the dependency graph that fills the
 * injected fields, and then configures the API client, device-identifier upload, search-suggestion
 * URIs, Branch, Amplitude, Firebase, Zendesk, crash reporting, Sentry and cookies. Crashlytics,
 * Branch, Firebase and Sentry each get a pair of local broadcast receivers, one for the
 * not-EU-resident action and one for the EU-resident action, so they react to whichever residency
 * broadcast arrives. The static instance, set early in onCreate, is what getApplicationName reads.
 * onSessionEnded resets the config's loaded-state flags and, for an authorized user, sends a
 * profile of that user to Amplitude.
 */
package com.welsavik;

import timber.log.Timber;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.auth.link.IntentFactory;
import app.crashreport.BranchDisableReceiver;
import app.crashreport.BranchEnableReceiver;
import app.crashreport.CrashReportInitializer;
import app.crashreport.FirebaseDisableReceiver;
import app.crashreport.FirebaseResidencyReceiver;
import app.crashreport.SentryLogger;
import app.crashreport.ZendeskHelper;
import app.amazon.login.CookieStore;
import app.di2.ApplicationDependencies;
import app.di2.AppEnvironmentImpl;
import app.di3.AppComponent;
import app.di3.AppComponentImpl;
import app.di4.ApplicationModule;
import app.injection.ComponentHolder;
import app.slice.order.AppConfig;

import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.ui.BaseApplication;
import com.welsavik.common.ui.EuGDPRIntent;
import com.welsavik.common.utils.NonStoreReleaseTree;
import com.welsavik.common.utils.StoreReleaseTree;
import com.welsavik.database.ImageSearchSuggestionProvider;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.BranchHelper;
import com.welsavik.external.CrashlyticsGdprReceiver;
import com.welsavik.external.CrashlyticsNoopReceiver;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.external.SentryGdprReceiver;
import com.welsavik.external.SentryNoopReceiver;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.CommonRequestInterceptor;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.DeviceIdentifierController;
import com.welsavik.utils.Preferences;
import com.squareup.leakcanary.LeakCanary;
import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.amplitude.api.Identify;
import com.crashlytics.android.Crashlytics;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.branch.referral.Branch;
import io.sentry.Sentry;
import io.sentry.event.User;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import javax.inject.Inject;

import dagger.internal.Preconditions;

import retrofit.RestAdapter;

public class SliceApplication extends BaseApplication {

    /**
     * Set in onCreate only outside the analyzer process and null until then; getApplicationName
     * dereferences it, so that method cannot run earlier.
     */
    public static SliceApplication instance;
    /**
     * These injected fields stay null until initializeInjector calls injectSliceApplication inside
     * onCreate.
     */
    @Inject public BranchHelper branchHelper;
    @Inject public FirebaseHelper firebaseHelper;
    @Inject public ZendeskHelper zendeskHelper;
    @Inject public AmplitudeHelper amplitudeHelper;
    @Inject public SliceDB sliceDb;
    @Inject public SliceAppConfig config;
    @Inject public AuthController authController;
    @Inject public DeviceIdentifierController deviceIdentifierController;
    @Inject public Preferences preferences;
    @Inject public ApiServiceFactory apiServiceFactory;

    /**
     * Built in initializeInjector; onCreate later hands it to AppEnvironmentImpl and
     * ApplicationDependencies.
     */
    public AppComponent appComponent;

    /**
     * Both must hold: the auth controller reports authorization and the base class does not report
     * an ended session.
     */
    public boolean isLoggedIn() {
        return authController.isAuthorized() && !isSessionEnded();
    }

    @Override public String getApplicationName() {
        // Reads through the static instance rather than this, so it requires onCreate to have set
        // instance first.
        final PackageManager packageManager = instance.getPackageManager();
        return (String) packageManager.getApplicationLabel(instance.getApplicationInfo());
    }

    @Override public String getClientId() {
        final String clientId;
        // The store-origin test runs first, so a tablet build from that origin still gets "ac";
        // otherwise IS_TABLET picks "at", and everything else gets "a".
        if ("CHROME_WEB_STORE".equals(AppConfig.appStoreOrigin)) {
            clientId = "ac";
        } else if (IS_TABLET) {
            clientId = "at";
        } else {
            clientId = "a";
        }
        return clientId;
    }

    /**
     * isDebugMode returns false in this class, so here the result depends only on whether the
     * label from getApplicationName equals the expected label.
     */
    @Override public boolean isPlayStoreBuild() {
        return !isDebugMode()
                && "Tessera".equals(getApplicationName());
    }


    @Override public void onCreate() {
        super.onCreate();

        // Returning here also leaves instance and every injected field unset in that process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        LeakCanary.install(this);

        // Must precede the log below, which calls isPlayStoreBuild and thus getApplicationName,
        // which reads instance.
        instance = this;

        // This line runs before this method has planted any tree.
        Timber.i("onCreate, isDebugMode() " + isDebugMode() + ", isPlayStoreBuild() " + isPlayStoreBuild());

        // Exactly one tree is planted, checked in order: debug, then store release, then the
        // non-store fallback.
        if (isDebugMode()) {
            Timber.plant(new Timber.DebugTree());
        } else if (isPlayStoreBuild()) {
            Timber.plant(new StoreReleaseTree());
        } else {
            Timber.plant(new NonStoreReleaseTree());
        }

        Timber.tag("SliceApplication").v("onCreate");

        // Crash reporting is switched on or off by the EU residency broadcasts
        CrashReportInitializer crashReportInitializer = CrashReportInitializer.getInstance();
        LocalBroadcastManager.getInstance(this).registerReceiver(new CrashlyticsGdprReceiver(crashReportInitializer, "5a79739", "10-19-2021 8:52:27 AM UTC"),
                new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));
        LocalBroadcastManager.getInstance(this).registerReceiver(new CrashlyticsNoopReceiver(), new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));

        // Assigned under the SliceDB class lock and before the injector runs, so the context is in
        // place before any injected object is built.
        synchronized (SliceDB.class) {
            SliceDB.appContext = instance.getApplicationContext();
            Timber.tag("SliceDB").v("init " + SliceDB.appContext);
        }

        // Fills every @Inject field; all later steps read those fields, so this call must stay
        // above them.
        initializeInjector();

        Timber.tag("SliceApplication").i("version code " + getAppVersionCodeOnDevice() + ", version name "
                + getAppVersionNameOnDevice());

        // The default level applies to non-debug builds outside the store; a store build ends with
        // NONE and a debug build with FULL.
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.HEADERS_AND_ARGS;
        if (isDebugMode()) {
            logLevel = RestAdapter.LogLevel.FULL;
        } else if (isPlayStoreBuild()) {
            logLevel = RestAdapter.LogLevel.NONE;
        }

        // The client id, version values and request token are read once here, at startup, into the
        // interceptor parameters.
        apiServiceFactory.init(AppConfig.apiUrl,
                new CommonRequestInterceptor.Param(getClientId(),
                        getAppVersionNameOnDevice(),
                        getAppVersionCodeOnDevice(),
                        preferences.getRequestToken()),
                logLevel);

        String userId = preferences.getUserId();

        // Device identifiers are sent again at most once a day
        long currentTimeMillis = System.currentTimeMillis();
        Timber.tag("SliceMessagingService").v("registerForGCM, token %s", preferences.getGcmToken());
        // An upload needs a non-empty push token, an authorized user and more than 86,400,000 ms
        // since the last stamp; a stamp 25 hours old gives 90,000,000 ms, so it uploads and resets
        // the stamp to now.
        if (!TextUtils.isEmpty(preferences.getGcmToken())) {
            if (currentTimeMillis - preferences.getLastDeviceInfoTime() > 86400000L
                    && authController.isAuthorized()) {
                deviceIdentifierController.addDeviceIdentifiers(true);
                preferences.setLastDeviceInfoTime(currentTimeMillis);
            }
        }

        // The authority is derived from the package name: a package "com.welsavik" gives
        // "com.welsavik.database.ImageSearchSuggestionProvider".
        ImageSearchSuggestionProvider.authority = instance.getPackageName()
                + ".database.ImageSearchSuggestionProvider";
        (ImageSearchSuggestionProvider.uriMatcher = new UriMatcher(-1))
                .addURI(ImageSearchSuggestionProvider.authority, "image_search_suggest_path", 1);
        // With the previous addURI, the bare suggestion path and any one-segment child both map to
        // code 1; any other URI gets the matcher's -1 no-match code.
        ImageSearchSuggestionProvider.uriMatcher.addURI(ImageSearchSuggestionProvider.authority,
                "image_search_suggest_path/*", 1);

        (branchHelper.branch = Branch.getAutoInstance(instance)).disableTracking(true);
        // Tracking was disabled on the Branch instance just above, before these receivers are
        // registered, so it stays off until one of them changes it.
        LocalBroadcastManager.getInstance(instance).registerReceiver(new BranchEnableReceiver(branchHelper),
                new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));
        LocalBroadcastManager.getInstance(instance).registerReceiver(new BranchDisableReceiver(branchHelper),
                new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));

        final String amplitudeApiKey = AppConfig.amplitudeApiKey;

        // initialize must come before the foreground-tracking and user-id calls on the same
        // singleton; userId can be null here.
        AmplitudeClient amplitudeClient = Amplitude.getInstance();
        amplitudeClient.initialize(instance, amplitudeApiKey);
        amplitudeClient.enableForegroundTracking(instance);
        Amplitude.getInstance().trackSessionEvents(true);
        Amplitude.getInstance().setUserId(userId);

        // The static context and the reset initialized flag are set before the receivers are
        // registered, so a broadcast arriving afterwards finds them in place.
        FirebaseHelper.appContext = instance;
        firebaseHelper.initialized = false;
        Timber.tag("FirebaseHelper").v("register receiver");
        LocalBroadcastManager.getInstance(instance).registerReceiver(new FirebaseResidencyReceiver(firebaseHelper),
                new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));
        LocalBroadcastManager.getInstance(instance).registerReceiver(new FirebaseDisableReceiver(firebaseHelper),
                new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));
        firebaseHelper.setUserId(userId);

        final String zendeskAppUrl = AppConfig.zendeskAppUrl;
        final String zendeskAppId = AppConfig.zendeskAppId;
        final String zendeskClientId = AppConfig.zendeskClientId;

        Timber.tag("ZendeskHelper").v("appUrl " + zendeskAppUrl + ", appId " + zendeskAppId + ", clientId "
                + zendeskClientId);
        // Zendesk is set up with the three AppConfig values logged just above.
        ZendeskConfig.INSTANCE.init(instance, zendeskAppUrl, zendeskAppId, zendeskClientId);
        zendeskHelper.requestSubject = "Tessera App [Android] Ticket";
        // The tour's FAQ reaches the helper through the static instance.
        ZendeskHelper.instance = zendeskHelper;

        // Both objects wrap appComponent, so they depend on initializeInjector having run.
        IntentFactory.appEnvironment = new AppEnvironmentImpl(appComponent);
        ApplicationDependencies deps = new ApplicationDependencies(appComponent);
        ComponentHolder.dependencyProvider = deps;

        // A reporter that is not initialized yet keeps the user id for later
        CrashReportInitializer crashReporter = CrashReportInitializer.getInstance();
        // A null user id skips both paths, leaving crash reporting without a user.
        if (userId != null) {
            if (crashReporter.getInitialized()) {
                Crashlytics.setUserIdentifier(userId);
            } else {
                crashReporter.setUserId(userId);
            }
        }

        SentryLogger sentryLogger = SentryLogger.getInstance();
        final String sentryDsn = AppConfig.sentryDsn;

        // Same paired-receiver pattern as for Crashlytics; only the not-EU-resident receiver gets
        // the logger and the DSN.
        LocalBroadcastManager.getInstance(this).registerReceiver(new SentryGdprReceiver(sentryLogger, sentryDsn),
                new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));
        LocalBroadcastManager.getInstance(this).registerReceiver(new SentryNoopReceiver(), new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));

        SentryLogger sentryUserLogger = SentryLogger.getInstance();
        // If the logger is enabled the id goes straight onto the Sentry context as a user with
        // only an id; otherwise the logger keeps it; a null id does neither.
        if (userId != null) {
            if (sentryUserLogger.getEnabled()) {
                io.sentry.context.Context sentryContext = Sentry.getContext();
                sentryContext.setUser(new User(userId, null, null, null, null));
            } else {
                sentryUserLogger.setUserId(userId);
            }
        }

        // A null store makes CookieManager use its default in-memory store, ACCEPT_ALL accepts
        // cookies from any host, and setDefault makes it the process-wide handler.
        CookieManager cm = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cm);
        // Gives CookieStore a private preferences file named cookieStore.
        CookieStore.sSharedPreferences = getSharedPreferences("cookieStore", MODE_PRIVATE);

    }

    /**
     * Returns a constant false; onCreate and isPlayStoreBuild both read it.
     */
    @Override public boolean isDebugMode() {
        return false;
    }


    private void initializeInjector() {
        Timber.tag("SliceApplication").v("initializeInjector");
        // The module is built around this application; checkBuilderRequirement throws if it is
        // null, and the component is stored before it injects this object's fields.
        ApplicationModule applicationModule = new ApplicationModule(this);
        Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
        AppComponentImpl component = new AppComponentImpl(applicationModule, null);
        this.appComponent = component;
        component.injectSliceApplication(this);
    }

    /**
     * The three config flags are cleared on every call; the profile below is sent only for an
     * authorized user with a non-empty stored id.
     */
    @Override public void onSessionEnded() {
        config.isFirstRun = false;
        config.isLoaded = false;
        config.isReady = false;

        if(authController.isAuthorized()){
            String userId = preferences.getUserId();

            if (!TextUtils.isEmpty(userId)) {
                // The size of the getMailboxes(true) result becomes the "number of inboxes"
                // property.
                int numberOfInboxes = SliceDB.mailboxDao.getMailboxes(true).size();

                Identify props = new Identify();
                props.set("account type", REPORT_EVENT_ON_LOGIN_ACCOUNT_TYPE);
                props.set("external id", userId);
                props.set("android user", "TRUE");

                // look for a linked amazon account
                List<LinkedAccount> linkedAccounts = SliceDB.linkedAccountDao.getAccountsByUserId(userId);
                String login = null;
                String password = null;
                for (LinkedAccount linkedAccount : linkedAccounts) {
                    // Only the first account with the matching provider is used; the break ignores
                    // later ones.
                    if ("amazon".equals(linkedAccount.getProvider())) {
                        login = linkedAccount.getLogin();
                        password = linkedAccount.getPassword();
                        break;
                    }
                }
                // Both login and password must be non-empty; a match with a login but an empty
                // password, or no match at all, sends "FALSE".
                boolean amazonCredentialled = !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
                props.set("amazon credentialled", amazonCredentialled ? "TRUE" : "FALSE");
                props.set("number of inboxes", numberOfInboxes);
                amplitudeHelper.identify(props);
            }

            Timber.tag("SliceApplication").v("check amazon ldo orders added when in onSessionEnded");
        }

    }

}
