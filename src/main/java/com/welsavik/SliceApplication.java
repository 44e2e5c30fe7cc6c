package com.welsavik;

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
import com.welsavik.external.CrashlyticsHelper$init$1;
import com.welsavik.external.CrashlyticsHelper$init$2;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.external.SentryHelper$init$1;
import com.welsavik.external.SentryHelper$init$2;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.CommonRequestInterceptor;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.DeviceIdentifierController;
import com.welsavik.utils.Preferences;
import com.squareup.leakcanary.LeakCanary;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.branch.referral.Branch;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import javax.inject.Inject;

import retrofit.RestAdapter;

/**
 * Application entry point. onCreate sets things up in a fixed order: logging, crash-report
 * receivers, the injector, networking, analytics and cookies. onSessionEnded resets config and
 * re-sends user properties.
 */
public class SliceApplication extends BaseApplication {

    /**
     * Assigned in onCreate before anything reads it. It stays null in the LeakCanary analyzer
     * process, because onCreate returns before assigning it.
     */
    public static SliceApplication instance;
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

    public AppComponent appComponent;

    /**
     * Both conditions are required: an authorized user whose session has ended counts as logged
     * out.
     */
    public boolean isLoggedIn() {
        return authController.isAuthorized() && !isSessionEnded();
    }

    @Override public String getApplicationName() {
        // Reads through the static instance, so calling this before onCreate assigns it throws a
        // NullPointerException.
        final PackageManager packageManager = instance.getPackageManager();
        return (String) packageManager.getApplicationLabel(instance.getApplicationInfo());
    }

    @Override public String getClientId() {
        final String clientId;
        // The store-origin check wins over the tablet flag, so a tablet build from that store
        // still gets "ac".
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
     * isDebugMode always returns false here, so the result depends only on the application label.
     */
    @Override public boolean isPlayStoreBuild() {
        return !isDebugMode()
                && "Tessera".equals(getApplicationName());
    }


    @Override public void onCreate() {
        super.onCreate();

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        LeakCanary.install(this);

        // Must come before the log line below, which calls isPlayStoreBuild and through it
        // getApplicationName, which reads instance.
        instance = this;

        m.a.a.d.i("onCreate, isDebugMode() " + isDebugMode() + ", isPlayStoreBuild() " + isPlayStoreBuild());

        // Exactly one tree is planted. The choice follows the same order as the log level further
        // down: debug first, then store build, then everything else.
        if (isDebugMode()) {
            m.a.a.a(new m.a.a.b());
        } else if (isPlayStoreBuild()) {
            m.a.a.a(new StoreReleaseTree());
        } else {
            m.a.a.a(new NonStoreReleaseTree());
        }

        m.a.a.b("SliceApplication").v("onCreate");

        // Crash reporting is switched on or off by the EU residency broadcasts
        CrashReportInitializer crashReportInitializer = CrashReportInitializer.getInstance();
        // Both receivers are registered up front. Which one fires depends on whichever residency
        // broadcast arrives later.
        f.r.a.a.a(this).b(new CrashlyticsHelper$init$1(crashReportInitializer, "5a79739", "10-19-2021 8:52:27 AM UTC"),
                new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));
        f.r.a.a.a(this).b(new CrashlyticsHelper$init$2(), new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));

        synchronized (SliceDB.class) {
            // Set before initializeInjector, which runs next.
            SliceDB.appContext = instance.getApplicationContext();
            m.a.a.b("SliceDB").v("init " + SliceDB.appContext);
        }

        // Fills every @Inject field. apiServiceFactory, preferences and the controllers used below
        // are null until this returns.
        initializeInjector();

        m.a.a.b("SliceApplication").i("version code " + getAppVersionCodeOnDevice() + ", version name "
                + getAppVersionNameOnDevice());

        // HEADERS_AND_ARGS applies to builds that are neither debug nor store builds. Store builds
        // log nothing.
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.HEADERS_AND_ARGS;
        if (isDebugMode()) {
            logLevel = RestAdapter.LogLevel.FULL;
        } else if (isPlayStoreBuild()) {
            logLevel = RestAdapter.LogLevel.NONE;
        }

        // Client id, version name, version code and the stored request token are captured into the
        // interceptor parameters at startup.
        apiServiceFactory.init(AppConfig.apiUrl,
                new CommonRequestInterceptor.Param(getClientId(),
                        getAppVersionNameOnDevice(),
                        getAppVersionCodeOnDevice(),
                        preferences.getRequestToken()),
                logLevel);

        String userId = preferences.getUserId();

        // Device identifiers are sent again at most once a day
        long currentTimeMillis = System.currentTimeMillis();
        m.a.a.b("SliceMessagingService").v("registerForGCM, token %s", preferences.getGcmToken());
        // Nothing is sent when no GCM token is stored or the user is not authorized. The timestamp
        // only moves when identifiers are actually sent. 86400000 ms is 24 h, so a last update 25
        // h ago sends again and one 23 h ago does not.
        if (!TextUtils.isEmpty(preferences.getGcmToken())) {
            if (currentTimeMillis - preferences.getDeviceIdentifiersUpdatedAt() > 86400000L
                    && authController.isAuthorized()) {
                deviceIdentifierController.addDeviceIdentifiers(true);
                preferences.setDeviceIdentifiersUpdatedAt(currentTimeMillis);
            }
        }

        // The authority is derived from the package name: a package "com.welsavik" gives
        // "com.welsavik.database.ImageSearchSuggestionProvider".
        ImageSearchSuggestionProvider.authority = instance.getPackageName()
                + ".database.ImageSearchSuggestionProvider";
        (ImageSearchSuggestionProvider.uriMatcher = new UriMatcher(-1))
                .addURI(ImageSearchSuggestionProvider.authority, "image_search_suggest_path", 1);
        // Both the bare path and any single segment under it map to code 1. Anything else gets -1,
        // the UriMatcher constructor argument.
        ImageSearchSuggestionProvider.uriMatcher.addURI(ImageSearchSuggestionProvider.authority,
                "image_search_suggest_path/*", 1);

        (branchHelper.branch = Branch.g(instance)).f(true);
        // Branch follows the same residency pattern, with one receiver per broadcast action.
        f.r.a.a.a(instance).b(new BranchEnableReceiver(branchHelper),
                new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));
        f.r.a.a.a(instance).b(new BranchDisableReceiver(branchHelper),
                new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));

        final String amplitudeApiKey = AppConfig.amplitudeApiKey;

        c.b.a.f_2 amplitudeClient = c.b.a.b.a();
        amplitudeClient.g(instance, amplitudeApiKey);
        amplitudeClient.b(instance);
        c.b.a.b.a().F = true;
        c.b.a.b.a().w(userId);

        FirebaseHelper.context = instance;
        // Starts disabled. Only the residency receivers registered below change it afterwards.
        firebaseHelper.enabled = false;
        m.a.a.b("FirebaseHelper").v("register receiver");
        f.r.a.a.a(instance).b(new FirebaseResidencyReceiver(firebaseHelper),
                new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));
        f.r.a.a.a(instance).b(new FirebaseDisableReceiver(firebaseHelper),
                new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));
        firebaseHelper.setUserId(userId);

        final String zendeskAppUrl = AppConfig.zendeskAppUrl;
        final String zendeskAppId = AppConfig.zendeskAppId;
        final String zendeskClientId = AppConfig.zendeskClientId;

        m.a.a.b("ZendeskHelper").v("appUrl " + zendeskAppUrl + ", appId " + zendeskAppId + ", clientId "
                + zendeskClientId);
        ZendeskConfig.INSTANCE.init(instance, zendeskAppUrl, zendeskAppId, zendeskClientId);
        zendeskHelper.ticketSubject = "Tessera App [Android] Ticket";

        // Both need appComponent, so these lines must stay after initializeInjector.
        IntentFactory.appEnvironment = new AppEnvironmentImpl(appComponent);
        ApplicationDependencies deps = new ApplicationDependencies(appComponent);
        ComponentHolder.dependencyProvider = deps;

        // A reporter that is not initialized yet keeps the user id for later
        CrashReportInitializer crashReporter = CrashReportInitializer.getInstance();
        // A null user id leaves the crash reporter untouched.
        if (userId != null) {
            if (crashReporter.initialized) {
                c.e.a.a.o(userId);
            } else {
                crashReporter.pendingUserId = userId;
            }
        }

        SentryLogger sentryLogger = SentryLogger.getInstance();
        final String sentryDsn = AppConfig.sentryDsn;

        f.r.a.a.a(this).b(new SentryHelper$init$1(sentryLogger, sentryDsn),
                new IntentFilter(EuGDPRIntent.getACTION_NOT_EU_RESIDENT()));
        f.r.a.a.a(this).b(new SentryHelper$init$2(), new IntentFilter(EuGDPRIntent.getACTION_IS_EU_RESIDENT()));

        SentryLogger sentryUserLogger = SentryLogger.getInstance();
        // Same pattern as the crash reporter. If Sentry is not initialized yet, the id waits in
        // pendingUserId.
        if (userId != null) {
            if (sentryUserLogger.initialized) {
                h.d.j.a sentryContext = h.d.b.a();
                sentryContext.d = new h.d.m.d(userId, null, null, null, null);
            } else {
                sentryUserLogger.pendingUserId = userId;
            }
        }

        // A null store makes CookieManager use its default in-memory store. ACCEPT_ALL takes
        // cookies from any host. setDefault makes this manager apply to every java.net connection
        // in the process.
        CookieManager cm = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cm);
        // Mode 0 is Context.MODE_PRIVATE.
        CookieStore.preferences = getSharedPreferences("cookieStore", 0);

    }

    @Override public boolean isDebugMode() {
        return false;
    }


    private void initializeInjector() {
        m.a.a.b("SliceApplication").v("initializeInjector");
        ApplicationModule applicationModule = new ApplicationModule(this);
        IntentFactory.checkBuilderRequirement(applicationModule, ApplicationModule.class);
        AppComponentImpl component = new AppComponentImpl(applicationModule, null);
        this.appComponent = component;
        component.inject(this);
    }

    /**
     * The config flags are reset unconditionally. User properties are sent only when authorized
     * and the stored user id is non-empty.
     */
    @Override public void onSessionEnded() {
        config.firstRun = false;
        config.loaded = false;
        config.ready = false;

        if(authController.isAuthorized()){
            String userId = preferences.getUserId();

            if (!TextUtils.isEmpty(userId)) {
                int numberOfInboxes = SliceDB.mailboxDao.getMailboxes(true).size();

                c.b.a.u props = new c.b.a.u();
                props.a("$set", "account type", REPORT_EVENT_ON_LOGIN_ACCOUNT_TYPE);
                props.a("$set", "external id", userId);
                props.a("$set", "android user", "TRUE");

                // look for a linked amazon account
                List<LinkedAccount> linkedAccounts = SliceDB.linkedAccountDao.getLinkedAccounts(userId);
                String login = null;
                String password = null;
                // The first linked account with that provider wins. Later ones are ignored.
                for (LinkedAccount linkedAccount : linkedAccounts) {
                    if ("amazon".equals(linkedAccount.getProvider())) {
                        login = linkedAccount.getLogin();
                        password = linkedAccount.getPassword();
                        break;
                    }
                }
                // Only the presence of both login and password is reported, as the string "TRUE"
                // or "FALSE". The values themselves are not put into props.
                boolean amazonCredentialled = !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
                props.a("$set", "amazon credentialled", amazonCredentialled ? "TRUE" : "FALSE");
                props.a("$set", "number of inboxes", numberOfInboxes);
                amplitudeHelper.identify(props);
            }

            m.a.a.b("SliceApplication").v("check amazon ldo orders added when in onSessionEnded");
        }

    }

}
