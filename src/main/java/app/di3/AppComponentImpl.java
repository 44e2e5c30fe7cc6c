/*
 * Builds and holds the app's object graph. The constructor wires each service and network
 * controller into a Provider, and most are wrapped in Dagger's DoubleCheck, so the first get()
 * builds the instance and later calls return the same one. Getter methods hand those instances
 * out, and the inject methods copy them into fields of objects created elsewhere, such as the
 * application, background jobs and services. Several helpers bypass the provider fields and come
 * from static methods or static singletons instead. Provider fields must be assigned in dependency
 * order, because each factory receives a field's value at the moment it is called.
 */
package app.di3;

import android.content.Context;

import app.amazon.link.AmazonLinkHandler;
import app.amazon.link.AmazonLoginJobFactory;
import app.amazon.login.WebAuthListener;
import app.crashreport.CrashReportInitializer;
import app.crashreport.SentryLogger;
import app.crashreport.ZendeskHelper;
import app.db.SliceDatabaseHelper;
import app.di4.AmazonLinkHandlerFactory;
import app.di4.ApiServiceFactoryProvider;
import app.di4.ApplicationModule;
import app.di4.AmplitudeHelperFactory;
import app.di4.BranchHelperFactory;
import app.di4.DelegatingFactory;
import app.di4.EventBusFactory;
import app.di4.FirebaseHelperFactory;
import app.di4.JobManagerFactory;
import app.di4.NotificationHelperFactory;
import app.di4.PreferencesFactory;
import app.di4.ScraperServiceProvider;
import app.di4.SessionManagerFactory;
import app.di4.SliceAppConfigFactory;
import app.di4.SliceApplicationContextFactory;
import app.di4.SliceApplicationFactory;
import app.di4.SliceDbFactory;
import app.di4.SliceDbStaticFactory;
import app.notification.NotificationController;
import app.settings.SettingsHelper;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.SliceAppConfig;
import com.welsavik.SliceApplication;
import com.welsavik.amazon.ScraperServiceFactory;
import com.welsavik.amazon.WebPageUploaderJobService;
import com.welsavik.common.ui.SessionManager;
import com.welsavik.database.BulkOperator;
import com.welsavik.database.DaoFactory;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.BranchHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.controller.ApplicationController;
import com.welsavik.network.controller.ApplicationController_Factory;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.AuthController_Factory;
import com.welsavik.network.controller.CategoryController;
import com.welsavik.network.controller.CategoryController_Factory;
import com.welsavik.network.controller.DeviceIdentifierController;
import com.welsavik.network.controller.DeviceIdentifierController_Factory;
import com.welsavik.network.controller.EmailController;
import com.welsavik.network.controller.EmailController_Factory;
import com.welsavik.network.controller.GlobalPriceDropController;
import com.welsavik.network.controller.GlobalPriceDropController_Factory;
import com.welsavik.network.controller.ImageSearchController;
import com.welsavik.network.controller.ImageSearchController_Factory;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.controller.ItemController_Factory;
import com.welsavik.network.controller.MailboxController;
import com.welsavik.network.controller.MailboxController_Factory;
import com.welsavik.network.controller.MerchantController;
import com.welsavik.network.controller.MerchantController_Factory;
import com.welsavik.network.controller.OrderController;
import com.welsavik.network.controller.OrderController_Factory;
import com.welsavik.network.controller.ProviderController;
import com.welsavik.network.controller.ProviderController_Factory;
import com.welsavik.network.controller.PurchaseTypeController;
import com.welsavik.network.controller.PurchaseTypeController_Factory;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.controller.RefreshController_Factory;
import com.welsavik.network.controller.ShipmentController;
import com.welsavik.network.controller.ShipmentController_Factory;
import com.welsavik.network.controller.ShipperController;
import com.welsavik.network.controller.ShipperController_Factory;
import com.welsavik.network.controller.UpdateController;
import com.welsavik.network.controller.UpdateController_Factory;
import com.welsavik.network.controller.UserController;
import com.welsavik.network.controller.UserController_Factory;
import com.welsavik.network.controller.WebPageController;
import com.welsavik.network.controller.WebPageController_Factory;
import com.welsavik.network.job.BaseJob;
import com.welsavik.network.job.BaseJob_MembersInjector;
import com.welsavik.notification.SliceMessagingService;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

import dagger.internal.DoubleCheck;

/**
 * Every DoubleCheck-wrapped provider caches its value per AppComponentImpl, so two components
 * built from one module would hold two separate sets of controllers, databases and buses.
 */
public final class AppComponentImpl implements AppComponent{
    /**
     * Source of the application object and of the module-backed factories; getContext and
     * getApplication read its application field directly rather than going through a provider.
     */
    public final ApplicationModule module;

    /**
     * Not wrapped in DoubleCheck, so each get() calls through to SliceApplicationContextFactory
     * instead of returning a cached value.
     */
    public Provider<android.content.Context> contextProvider;
    /**
     * Holds the unscoped AmazonLoginJobFactory assigned at the end of the constructor, the same
     * object amazonHelper's handler is built from.
     */
    public Provider<AmazonLinkHandler> amazonManagerProvider;
    /**
     * Scoped handler that getAmazonLinkHandler and getWebAuthListener both read.
     */
    public Provider<AmazonLinkHandler> amazonHelper;
    public Provider<JobManager> providesJobManagerProvider;
    /**
     * Like contextProvider, left unscoped, so each get() goes back to SliceApplicationFactory.
     */
    public Provider<SliceApplication> provideApplicationProvider;

    /**
     * Scoped database handed to the DAO factory, the application, the upload job service,
     * ApplicationController, AuthController and RefreshController, so all of them receive one
     * SliceDB.
     */
    public Provider<SliceDB> databaseProvider;
    public Provider<EventBus> provideEventBusProvider;

    public Provider<SliceAppConfig> configProvider;
    public Provider<Preferences> preferencesProvider;
    public Provider<DaoFactory> daoFactoryProvider;
    public Provider<ApiServiceFactory> apiServiceFactoryProvider;
    public Provider<ScraperServiceFactory> scraperServiceFactoryProvider;


    public Provider<AuthController> authControllerProvider;
    public Provider<DeviceIdentifierController> deviceIdentifierControllerProvider;
    public Provider<UpdateController> updateControllerProvider;
    public Provider<RefreshController> refreshControllerProvider;
    public Provider<ApplicationController> applicationControllerProvider;
    public Provider<ProviderController> providerControllerProvider;
    public Provider<ShipperController> shipperControllerProvider;
    public Provider<ShipmentController> shipmentControllerProvider;
    public Provider<ItemController> itemControllerProvider;
    public Provider<UserController> userControllerProvider;
    public Provider<MerchantController> merchantControllerProvider;
    public Provider<PurchaseTypeController> purchaseTypeControllerProvider;
    public Provider<WebPageController> webPageControllerProvider;
    public Provider<EmailController> emailControllerProvider;
    public Provider<CategoryController> categoryControllerProvider;
    public Provider<MailboxController> mailboxControllerProvider;
    public Provider<OrderController> orderControllerProvider;
    public Provider<ImageSearchController> imageSearchControllerProvider;
    public Provider<GlobalPriceDropController> globalPriceDropControllerProvider;

    /**
     * Built by NotificationHelperFactory; it becomes SliceMessagingService's
     * notificationController and is also passed to the Amazon login factory.
     */
    public Provider<NotificationController> sessionProvider;
    public Provider<SessionManager> sessionManagerProvider;

    /**
     * Each create call receives the current value of the provider fields passed to it, so a field
     * must already be assigned when a later line passes it. For example, moving the
     * userControllerProvider assignment below authControllerProvider would hand
     * AuthController_Factory a null provider.
     */
    public AppComponentImpl(ApplicationModule module, Object builder){
        this.module   = module;

        // The event bus created here is the one passed to most controllers below, as well as to
        // every BaseJob through inject.
        this.provideEventBusProvider = DoubleCheck.provider(EventBusFactory.create());
        this.apiServiceFactoryProvider = DoubleCheck.provider(ApiServiceFactoryProvider.create());
        this.databaseProvider = DoubleCheck.provider(SliceDbStaticFactory.create());
        // Must follow the databaseProvider assignment, since SliceDbFactory receives that field's
        // value right here.
        this.daoFactoryProvider = DoubleCheck.provider(SliceDbFactory.create(databaseProvider));
        this.configProvider = DoubleCheck.provider(SliceAppConfigFactory.create(module));
        // Left unscoped on purpose of the wiring shown: AuthController and
        // DeviceIdentifierController receive a provider that resolves the context afresh on each
        // get().
        this.contextProvider = SliceApplicationContextFactory.create(module);
        this.preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(module));
        this.providesJobManagerProvider = DoubleCheck.provider(JobManagerFactory.create(module));

        // Assigned ahead of authControllerProvider because AuthController_Factory takes it as its
        // last argument.
        this.userControllerProvider = DoubleCheck.provider(
                UserController_Factory.create(providesJobManagerProvider, preferencesProvider, provideEventBusProvider));
        // The Firebase, Amplitude and Branch helper factories are created inline and not cached,
        // unlike the provider fields passed alongside them.
        this.authControllerProvider = DoubleCheck.provider(AuthController_Factory.create(
                databaseProvider, contextProvider, configProvider, preferencesProvider,
                providesJobManagerProvider, provideEventBusProvider,
                FirebaseHelperFactory.create(), AmplitudeHelperFactory.create(), BranchHelperFactory.create(),
                userControllerProvider));
        this.provideApplicationProvider = SliceApplicationFactory.create(module);
        // ApplicationController is the only controller here, besides AuthController and
        // RefreshController, that receives the database provider.
        this.applicationControllerProvider = DoubleCheck.provider(ApplicationController_Factory.create(
                providesJobManagerProvider, preferencesProvider, provideEventBusProvider, databaseProvider));
        // DeviceIdentifierController takes daoFactoryProvider and contextProvider, so both must
        // already be set; they are, a few lines above.
        this.deviceIdentifierControllerProvider = DoubleCheck.provider(
                DeviceIdentifierController_Factory.create(
                        providesJobManagerProvider, preferencesProvider, provideEventBusProvider, daoFactoryProvider,
                        contextProvider));
        this.orderControllerProvider = DoubleCheck.provider(
                OrderController_Factory.create(providesJobManagerProvider, preferencesProvider, provideEventBusProvider));
        this.itemControllerProvider = DoubleCheck.provider(
                ItemController_Factory.create(providesJobManagerProvider, preferencesProvider, provideEventBusProvider));
        this.merchantControllerProvider = DoubleCheck.provider(
                MerchantController_Factory.create(providesJobManagerProvider, preferencesProvider, provideEventBusProvider));
        this.mailboxControllerProvider = DoubleCheck.provider(
                MailboxController_Factory.create(providesJobManagerProvider, provideEventBusProvider));
        // Purchase type, category, provider, shipper and web page controllers depend only on the
        // job manager.
        this.purchaseTypeControllerProvider = DoubleCheck.provider(
                PurchaseTypeController_Factory.create(providesJobManagerProvider));
        this.categoryControllerProvider = DoubleCheck.provider(
                CategoryController_Factory.create(providesJobManagerProvider));
        this.providerControllerProvider = DoubleCheck.provider(
                ProviderController_Factory.create(providesJobManagerProvider));
        this.shipperControllerProvider = DoubleCheck.provider(
                ShipperController_Factory.create(providesJobManagerProvider));
        this.shipmentControllerProvider = DoubleCheck.provider(
                ShipmentController_Factory.create(providesJobManagerProvider, preferencesProvider, provideEventBusProvider));
        this.updateControllerProvider = DoubleCheck.provider(
                UpdateController_Factory.create(providesJobManagerProvider, preferencesProvider, provideEventBusProvider));
        this.webPageControllerProvider = DoubleCheck.provider(
                WebPageController_Factory.create(providesJobManagerProvider));

        // Assigned before refreshControllerProvider, which takes it as an argument; moving it
        // later would pass null.
        this.scraperServiceFactoryProvider = DoubleCheck.provider(ScraperServiceProvider.create(module));

        // RefreshController takes most other controllers, plus the database, event bus,
        // preferences, scraper factory and config, so it must come after all of them. The
        // controllers assigned after it (email, image search, global price drop) are ones it does
        // not take.
        this.refreshControllerProvider = DoubleCheck.provider(RefreshController_Factory.create(
                provideApplicationProvider, databaseProvider, applicationControllerProvider,
                deviceIdentifierControllerProvider, orderControllerProvider, itemControllerProvider,
                merchantControllerProvider, mailboxControllerProvider, purchaseTypeControllerProvider,
                categoryControllerProvider, providerControllerProvider, shipperControllerProvider,
                shipmentControllerProvider, updateControllerProvider, userControllerProvider,
                webPageControllerProvider, provideEventBusProvider,
                preferencesProvider, scraperServiceFactoryProvider, configProvider));

        // Assigned before the Amazon login factory below, which takes it; sessionManagerProvider
        // is not used by anything else built here.
        this.sessionProvider = DoubleCheck.provider(NotificationHelperFactory.create(module));
        this.sessionManagerProvider = DoubleCheck.provider(SessionManagerFactory.create(module));

        // None of these three is a dependency of RefreshController, which is why they can follow
        // it.
        this.emailControllerProvider = DoubleCheck.provider(EmailController_Factory.create(providesJobManagerProvider));
        this.imageSearchControllerProvider = DoubleCheck.provider(
                ImageSearchController_Factory.create(providesJobManagerProvider, provideEventBusProvider));
        this.globalPriceDropControllerProvider = DoubleCheck.provider(
                GlobalPriceDropController_Factory.create(providesJobManagerProvider, preferencesProvider, provideEventBusProvider));

        // not scoped: a new AmazonManager each time, shared as a factory with the link handler
        @SuppressWarnings("unchecked")
        Provider<AmazonLinkHandler> amazonManagerFactory = new AmazonLoginJobFactory(
                contextProvider, daoFactoryProvider, preferencesProvider,
                AmplitudeHelperFactory.create(), FirebaseHelperFactory.create(),
                mailboxControllerProvider, sessionProvider, refreshControllerProvider,
                providesJobManagerProvider, DelegatingFactory.create(), provideEventBusProvider);
        // The field keeps the raw, uncached factory.
        this.amazonManagerProvider = amazonManagerFactory;
        // Only the handler is wrapped in DoubleCheck, so one AmazonLinkHandler exists per
        // component while the factory passed into it stays uncached.
        this.amazonHelper = DoubleCheck.provider(AmazonLinkHandlerFactory.create(module, amazonManagerFactory));
    }

    @Override
    public SentryLogger getSentryLogger() {
        // No provider field is involved; SentryLogger's own static instance is returned.
        return SentryLogger.getInstance();
    }

    @Override
    public Context getContext() {
        // Reads the module field directly instead of contextProvider; if module.application is
        // null, requireNonNull throws NullPointerException with this message rather than returning
        // null.
        SliceApplication application = module.application;
        Objects.requireNonNull(application, "Cannot return null from a non-@Nullable @Provides method");
        return application;
    }

    @Override
    public ApiServiceFactory getApiServiceFactory() {
        return apiServiceFactoryProvider.get();
    }

    @Override
    public ScraperServiceFactory getScraperServiceFactory() {
        return scraperServiceFactoryProvider.get();
    }

    /**
     * The config, database, controllers, preferences and API factory come from the scoped
     * providers, so the application holds the same instances the getters later return. The Branch,
     * Firebase and Amplitude helpers come from static provide methods instead.
     */
    public void injectSliceApplication(SliceApplication sliceApplication) {
        sliceApplication.config = configProvider.get();
        sliceApplication.branchHelper = BranchHelperFactory.provideBranchHelper();
        sliceApplication.firebaseHelper = FirebaseHelperFactory.provideFirebaseHelper();
        // The shared ZendeskHelper lives in a static field and is created on first request. The
        // same lazy path is repeated in getZendeskHelper, so both return one instance.
        if (ZendeskHelper.instance == null) {
            ZendeskHelper.instance = new ZendeskHelper();
        }
        ZendeskHelper zendeskHelper = ZendeskHelper.instance;
        Objects.requireNonNull(zendeskHelper, "Cannot return null from a non-@Nullable @Provides method");
        sliceApplication.zendeskHelper = zendeskHelper;

        sliceApplication.amplitudeHelper = AmplitudeHelperFactory.provideAmplitudeHelper();
        // The first call to this scoped provider in the app's life may happen here, creating the
        // shared database.
        sliceApplication.sliceDb = databaseProvider.get();

        sliceApplication.authController = authControllerProvider.get();
        // resolved only to create the singleton; the value is not kept
        refreshControllerProvider.get();
        sliceApplication.deviceIdentifierController = deviceIdentifierControllerProvider.get();
        sliceApplication.preferences = preferencesProvider.get();
        sliceApplication.apiServiceFactory = apiServiceFactoryProvider.get();
        // Like the refresh controller above, the scraper factory is resolved only so its cached
        // instance exists now; the result is not stored.
        scraperServiceFactoryProvider.get();
    }



    @Override
    public void injectWebPageUploadJob(WebPageUploaderJobService injectableTarget) {
        injectableTarget.amplitudeHelper = AmplitudeHelperFactory.provideAmplitudeHelper();
        injectableTarget.db              = databaseProvider.get();
        injectableTarget.preferences     = preferencesProvider.get();
        injectableTarget.apiServiceFactory = apiServiceFactoryProvider.get();
        CrashReportInitializer.getInstance();
        injectableTarget.sentryHelper = SentryLogger.getInstance();
    }

    @Override
    public void injectMessagingService(SliceMessagingService sliceMessagingService) {
        sliceMessagingService.authController = authControllerProvider.get();
        sliceMessagingService.deviceIdentifierController = deviceIdentifierControllerProvider.get();
        sliceMessagingService.preferences = preferencesProvider.get();
        sliceMessagingService.notificationController = sessionProvider.get();
    }

    @Override
    public void injectTarget(SliceDatabaseHelper sliceDatabaseHelper) {
        sliceDatabaseHelper.preferences = preferencesProvider.get();
    }

    @Override
    public void injectDatabase(SliceDB sliceDB) {
        // Sets preferences on a SliceDB passed in by the caller, which need not be the instance
        // held by databaseProvider.
        sliceDB.preferences = preferencesProvider.get();
    }

    public void injectSettingsHelper(SettingsHelper settingsHelper) {
        // Same single-field injection as the database helpers; not declared with @Override.
        settingsHelper.preferences = preferencesProvider.get();
    }

    @Override
    public AuthController getAuthController() {
        return authControllerProvider.get();
    }

    @Override
    public AmplitudeHelper getAmplitudeHelper() {
        // Not routed through a provider field; each call goes to the factory's static method, the
        // same one used by the inject methods.
        return AmplitudeHelperFactory.provideAmplitudeHelper();
    }

    @Override
    public BranchHelper getBranchHelper() { return BranchHelperFactory.provideBranchHelper(); }

    @Override
    public FirebaseHelper getFirebaseHelper() {
        return FirebaseHelperFactory.provideFirebaseHelper();
    }

    @Override
    public SliceApplication getApplication() {
        // Same lookup and null check as getContext, typed as SliceApplication.
        SliceApplication application = module.application;
        Objects.requireNonNull(application, "Cannot return null from a non-@Nullable @Provides method");
        return application;
    }

    @Override
    public EventBus getEventBus() { return provideEventBusProvider.get(); }

    @Override
    public SliceDB getDatabase() {
        return databaseProvider.get();
    }

    @Override
    public JobManager getJobManager() {
        // The job manager is built once from the module and shared by every controller created in
        // the constructor.
        return providesJobManagerProvider.get();
    }

    @Override
    public Preferences getPreferences() { return preferencesProvider.get(); }

    @Override
    public SliceAppConfig getAppConfig() { return configProvider.get(); }

    @Override
    public void inject(BaseJob baseJob) {
        BaseJob_MembersInjector.injectMEventBus(baseJob, provideEventBusProvider.get());
        BaseJob_MembersInjector.injectMAmplitudeHelper(baseJob, AmplitudeHelperFactory.provideAmplitudeHelper());
        BaseJob_MembersInjector.injectMApiServiceFactory(baseJob, apiServiceFactoryProvider.get());
        BaseJob_MembersInjector.injectMDaoFactory(baseJob, daoFactoryProvider.get());
        BaseJob_MembersInjector.injectMBulkOperator(baseJob, new BulkOperator());
    }

    @Override
    public AmazonLinkHandler getAmazonLinkHandler() {
        // The first call builds the handler through AmazonLinkHandlerFactory; later calls return
        // that cached handler.
        return amazonHelper.get();
    }

    /**
     * The Amazon link handler is also the web-auth listener, so both getters hand out the one
     * scoped instance.
     */
    @Override
    public WebAuthListener getWebAuthListener() {
        return amazonHelper.get();
    }

    @Override
    public SessionManager getSessionManager() {
        // Scoped through DoubleCheck, so every caller shares one SessionManager built from the
        // module.
        return sessionManagerProvider.get();
    }

    @Override
    public RefreshController getRefreshController() {
        // If injectSliceApplication has already run, this returns the instance it created;
        // otherwise this call builds it.
        return refreshControllerProvider.get();
    }

    @Override
    public ImageSearchController getImageSearchController() {
        // Image search controller, built from the job manager and event bus only.
        return imageSearchControllerProvider.get();
    }

    @Override
    public UserController getUserController() {
        return userControllerProvider.get();
    }

    @Override
    public ShipmentController getShipmentController() {
        return shipmentControllerProvider.get();
    }

    @Override
    public ItemController getItemController() {
        // Item, order and mailbox controllers returned here are the same instances
        // RefreshController was given.
        return itemControllerProvider.get();
    }

    @Override
    public OrderController getOrderController() {
        return orderControllerProvider.get();
    }

    @Override
    public MailboxController getMailboxController() {
        return mailboxControllerProvider.get();
    }

    @Override
    public ApplicationController getApplicationController() {
        return applicationControllerProvider.get();
    }

    @Override
    public EmailController getEmailController() {
        // EmailController depends only on the job manager and is not passed to any other
        // controller here.
        return emailControllerProvider.get();
    }

    @Override
    public WebPageController getWebPageController() {
        // Same scoped instance that RefreshController received.
        return webPageControllerProvider.get();
    }

    @Override
    public ZendeskHelper getZendeskHelper() {
        if (ZendeskHelper.instance == null) {
            ZendeskHelper.instance = new ZendeskHelper();
        }
        ZendeskHelper zendeskHelper = ZendeskHelper.instance;
        Objects.requireNonNull(zendeskHelper, "Cannot return null from a non-@Nullable @Provides method");
        // After the lazy assignment above, this is the same object injectSliceApplication stored
        // in the application.
        return zendeskHelper;
    }

    @Override
    public GlobalPriceDropController getGlobalPriceDropController(){
        // Scoped global price drop controller, built from the job manager, preferences and event
        // bus.
        return globalPriceDropControllerProvider.get();
    }

    @Override
    public Picasso getPicasso() {
        // Picasso.get() returns the library's process-wide default instance; requireNonNull throws
        // with the shown message if that is null.
        Picasso picasso = Picasso.get();
        Objects.requireNonNull(picasso, "Cannot return null from a non-@Nullable @Provides method");
        return picasso;
    }
}
