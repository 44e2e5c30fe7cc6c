package app.di3;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import app.auth.link.IntentFactory;
import app.di4.ActivityFactory;
import app.di4.ActivityModule;
import app.di4.LoaderManagerFactory;
import app.purchases.PurchasesAdapter;
import app.shipments.ShipmentsAdapter;

import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Per-activity graph. The activity and its LoaderManager come from ActivityModule; every other
 * object is fetched from appComponent on each call and is not stored here.
 */
public final class ActivityComponentImpl implements ActivityComponent {
    public final AppComponent appComponent;
    public Provider<AppCompatActivity> activityProvider;
    public Provider<LoaderManager> loaderManagerProvider;
    
    /**
     * Fields are assigned directly. build() passes both to checkRequired before it constructs the
     * component.
     */
    public static final class Builder {
        public ActivityModule activityModule;
        public AppComponent appComponent;

        public ActivityComponent build() {
            IntentFactory.checkRequired(this.activityModule, ActivityModule.class);
            IntentFactory.checkRequired(this.appComponent, AppComponent.class);
            return new ActivityComponentImpl(this.activityModule, this.appComponent);
        }
    }

    /**
     * Both providers read the same ActivityModule, and appComponent is kept for all later lookups.
     */
    public ActivityComponentImpl(ActivityModule activityModule, AppComponent appComponent) {
        this.appComponent = appComponent;
        Provider<AppCompatActivity> activityFactory = new ActivityFactory(activityModule);
        Object obj = g.a.a.c;

        // wrap the factories in a caching provider unless they already are one
        if (!(activityFactory instanceof g.a.a)) {
            activityFactory = new g.a.a(activityFactory);
        }
        this.activityProvider = activityFactory;

        Provider<LoaderManager> loaderManagerFactory = new LoaderManagerFactory(activityModule);
        if (!(loaderManagerFactory instanceof g.a.a)) {
            loaderManagerFactory = new g.a.a(loaderManagerFactory);
        }
        this.loaderManagerProvider = loaderManagerFactory;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields are set in order, and each getter is null-checked with requireNonNull. A null result
     * throws NullPointerException midway, leaving earlier fields set and later ones untouched.
     */
    public void injectActivity(BaseActivity baseActivity) {
        baseActivity.eventBus = Objects.requireNonNull(this.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        baseActivity.amplitudeHelper = Objects.requireNonNull(this.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        baseActivity.appComponent = Objects.requireNonNull(this.appComponent.getLogHelper(), "Cannot return null from a non-@Nullable component method");
        baseActivity.firebaseHelper = Objects.requireNonNull(this.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
        // only checked, not injected
        Objects.requireNonNull(this.appComponent.getBranchHelper(), "Cannot return null from a non-@Nullable component method");
        baseActivity.appConfig = Objects.requireNonNull(this.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        baseActivity.database = Objects.requireNonNull(this.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        // Like BranchHelper above, Picasso here and OrderController below are fetched and checked
        // but assigned to no field.
        Objects.requireNonNull(this.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        baseActivity.preferences = Objects.requireNonNull(this.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        baseActivity.authController = Objects.requireNonNull(this.appComponent.getAuthController(), "Cannot return null from a non-@Nullable component method");
        baseActivity.userController = Objects.requireNonNull(this.appComponent.getUserController(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(this.appComponent.getOrderController(), "Cannot return null from a non-@Nullable component method");
        baseActivity.apiServiceFactory = Objects.requireNonNull(this.appComponent.getApiServiceFactory(), "Cannot return null from a non-@Nullable component method");
    }

    /**
     * Unlike injectActivity, this sets picasso and injectedHelper but no controllers and no
     * apiServiceFactory. getBranchHelper, getFirebaseHelper and getScraperServiceFactory are also
     * checked only.
     */
    public void injectFragment(BaseFragment baseFragment) {
        // only checked, not injected
        Objects.requireNonNull(this.appComponent.getApplication(), "Cannot return null from a non-@Nullable component method");

        baseFragment.eventBus = Objects.requireNonNull(this.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        baseFragment.amplitudeHelper = Objects.requireNonNull(this.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(this.appComponent.getBranchHelper(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(this.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
        baseFragment.appConfig = Objects.requireNonNull(this.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        baseFragment.database = Objects.requireNonNull(this.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        baseFragment.picasso = Objects.requireNonNull(this.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        baseFragment.preferences = Objects.requireNonNull(this.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        Objects.requireNonNull(this.appComponent.getScraperServiceFactory(), "Cannot return null from a non-@Nullable component method");
        baseFragment.injectedHelper = Objects.requireNonNull(this.appComponent.getNetworkState(), "Cannot return null from a non-@Nullable component method");
    }

    /**
     * Builds a new PurchasesAdapter on every call from the activity provider and four shared
     * objects, each null-checked in argument order.
     */
    public final PurchasesAdapter provideDataLoader() {
        AppCompatActivity appCompatActivity = this.activityProvider.get();
        Picasso picasso = this.appComponent.getPicasso();
        Objects.requireNonNull(picasso, "Cannot return null from a non-@Nullable component method");
        SliceDB sliceDB = this.appComponent.getDatabase();
        Objects.requireNonNull(sliceDB, "Cannot return null from a non-@Nullable component method");
        Preferences preferences = this.appComponent.getPreferences();
        Objects.requireNonNull(preferences, "Cannot return null from a non-@Nullable component method");
        EventBus eventBus = this.appComponent.getEventBus();
        Objects.requireNonNull(eventBus, "Cannot return null from a non-@Nullable component method");
        return new PurchasesAdapter(appCompatActivity, picasso, sliceDB, preferences, eventBus);
    }

    /**
     * Same pattern for ShipmentsAdapter, which needs only Picasso and EventBus besides the
     * activity.
     */
    public final ShipmentsAdapter provideImageLoader() {
        AppCompatActivity appCompatActivity = this.activityProvider.get();
        Picasso picasso = this.appComponent.getPicasso();
        Objects.requireNonNull(picasso, "Cannot return null from a non-@Nullable component method");
        EventBus eventBus = this.appComponent.getEventBus();
        Objects.requireNonNull(eventBus, "Cannot return null from a non-@Nullable component method");
        return new ShipmentsAdapter(appCompatActivity, picasso, eventBus);
    }
}
