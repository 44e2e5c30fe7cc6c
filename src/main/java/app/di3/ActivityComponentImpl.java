/*
 * Builds a per-activity dependency graph on top of an AppComponent. A Builder collects an
 * ActivityModule and the AppComponent. The constructor turns the module into two memoized
 * providers, one for the AppCompatActivity and one for its LoaderManager. The inject methods copy
 * app-wide objects from AppComponent into the fields of activities and fragments, and some
 * fragment overloads also build presenters and adapters bound to the cached activity. Most getter
 * results pass through Objects.requireNonNull, so a null aborts injection partway and leaves the
 * fields assigned before it set. The provide methods hand out a fresh adapter on each call.
 */
package app.di3;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import app.di4.ActivityFactory;
import app.di4.ActivityModule;
import app.di4.LoaderManagerFactory;
import app.deals.DealsPresenter;
import app.deals.ProductAdapter;
import app.pricedrop.ItemListAdapter;
import app.pricedrop.TrackingPresenter;
import app.purchases.PurchasesAdapter;
import app.shipments.ShipmentsAdapter;

import com.welsavik.database.SliceDB;
import com.welsavik.ui.common.base.BaseActivity;
import com.welsavik.ui.common.base.BaseFragment;
import com.welsavik.ui.common.EuGDPRExplanationActivity;
import com.welsavik.ui.details.ReturnItemWithShipmentFragment;
import com.welsavik.ui.deal.DealsFragment;
import com.welsavik.ui.deal.MerchantsAdapter;
import com.welsavik.ui.linkinbox.BootstrapFragment;
import com.welsavik.ui.pricedrop.PriceDropRequestOptionFragment;
import com.welsavik.ui.pricedrop.TrackingFragment;
import com.welsavik.ui.purchase.CheckPriceFragment;
import com.welsavik.ui.purchase.ItemDetailsFragment;
import com.welsavik.ui.slicendice.SliceNDiceFragment;
import com.welsavik.ui.splash.SplashActivity;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;

public final class ActivityComponentImpl implements ActivityComponent {
    /**
     * Source of every app-wide object this component hands out; assigned once in the constructor
     * and final afterwards.
     */
    public final AppComponent appComponent;
    /**
     * Memoized by DoubleCheck in the constructor, so within one component every get() returns the
     * same activity, and the presenters and adapters built here all share it.
     */
    public Provider<AppCompatActivity> activityProvider;
    /**
     * Memoized the same way, so every presenter built by this component receives one shared
     * LoaderManager.
     */
    public Provider<LoaderManager> loaderManagerProvider;
    
    /**
     * Fields are assigned directly. build() passes both to checkBuilderRequirement before it constructs the
     * component.
     */
    public static final class Builder {
        /**
         * Supplies the factories behind both providers; without it build() does not return a
         * component.
         */
        public ActivityModule activityModule;
        public AppComponent appComponent;

        public ActivityComponent build() {
            // checkBuilderRequirement throws IllegalStateException when the value is null, so a
            // builder missing either part never yields a component.
            Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new ActivityComponentImpl(this.activityModule, this.appComponent);
        }
    }

    /**
     * DoubleCheck calls each factory's get() only on the wrapper's first get() and returns that
     * same result afterwards, so the activity and LoaderManager are obtained lazily and once.
     */
    public ActivityComponentImpl(ActivityModule activityModule, AppComponent appComponent) {
        this.appComponent = appComponent;
        Provider<AppCompatActivity> activityFactory = new ActivityFactory(activityModule);
        // wrap the factories in a caching provider unless they already are one
        this.activityProvider = DoubleCheck.provider(activityFactory);

        Provider<LoaderManager> loaderManagerFactory = new LoaderManagerFactory(activityModule);
        this.loaderManagerProvider = DoubleCheck.provider(loaderManagerFactory);
    }

    /**
     * Each call returns a new, independent Builder with both fields null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fills BaseActivity fields in the order shown; if a getter returns null, requireNonNull
     * throws NullPointerException with the given message and every field after it stays
     * unassigned.
     */
    public void injectActivity(BaseActivity baseActivity) {
        baseActivity.eventBus = Objects.requireNonNull(this.appComponent.getEventBus(), "Cannot return null from a non-@Nullable component method");
        baseActivity.amplitudeHelper = Objects.requireNonNull(this.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        baseActivity.zendeskHelper = Objects.requireNonNull(this.appComponent.getZendeskHelper(), "Cannot return null from a non-@Nullable component method");
        baseActivity.firebaseHelper = Objects.requireNonNull(this.appComponent.getFirebaseHelper(), "Cannot return null from a non-@Nullable component method");
        // only checked, not injected
        Objects.requireNonNull(this.appComponent.getBranchHelper(), "Cannot return null from a non-@Nullable component method");
        baseActivity.appConfig = Objects.requireNonNull(this.appComponent.getAppConfig(), "Cannot return null from a non-@Nullable component method");
        baseActivity.database = Objects.requireNonNull(this.appComponent.getDatabase(), "Cannot return null from a non-@Nullable component method");
        // The Picasso result is discarded and BaseActivity gets no picasso here, but a null still
        // throws.
        Objects.requireNonNull(this.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        baseActivity.preferences = Objects.requireNonNull(this.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        baseActivity.authController = Objects.requireNonNull(this.appComponent.getAuthController(), "Cannot return null from a non-@Nullable component method");
        baseActivity.userController = Objects.requireNonNull(this.appComponent.getUserController(), "Cannot return null from a non-@Nullable component method");
        // OrderController is likewise only checked, not stored.
        Objects.requireNonNull(this.appComponent.getOrderController(), "Cannot return null from a non-@Nullable component method");
        baseActivity.apiServiceFactory = Objects.requireNonNull(this.appComponent.getApiServiceFactory(), "Cannot return null from a non-@Nullable component method");
    }

    /**
     * Unlike injectActivity, this sets picasso and webAuthListener but no controllers and no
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
        baseFragment.webAuthListener = Objects.requireNonNull(this.appComponent.getWebAuthListener(), "Cannot return null from a non-@Nullable component method");
    }

    /**
     * Only the Branch helper the splash screen reads; BaseActivity.onCreate has already run
     * injectActivity on it.
     */
    public void inject(SplashActivity splashActivity) {
        splashActivity.branchHelper = Objects.requireNonNull(this.appComponent.getBranchHelper(), "Cannot return null from a non-@Nullable component method");
    }

    /**
     * Does not call injectActivity; only these four fields are set by this method, each
     * null-checked in turn.
     */
    public void inject(EuGDPRExplanationActivity activity) {
        activity.preferences = Objects.requireNonNull(this.appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        activity.amplitudeHelper = Objects.requireNonNull(this.appComponent.getAmplitudeHelper(), "Cannot return null from a non-@Nullable component method");
        activity.userController = Objects.requireNonNull(this.appComponent.getUserController(), "Cannot return null from a non-@Nullable component method");
        activity.authController = Objects.requireNonNull(this.appComponent.getAuthController(), "Cannot return null from a non-@Nullable component method");
    }

    /**
     * Each of the fragment overloads below first fills the BaseFragment members, as injectFragment
     * does, then the fragment's own.
     */
    public void inject(CheckPriceFragment fragment) {
        // Base members are filled first, so a null among them throws before itemController is
        // touched.
        injectFragment(fragment);
        fragment.itemController = Objects.requireNonNull(this.appComponent.getItemController(), "Cannot return null from a non-@Nullable component method");
    }

    public void inject(ItemDetailsFragment fragment) {
        injectFragment(fragment);
        fragment.itemController = Objects.requireNonNull(this.appComponent.getItemController(), "Cannot return null from a non-@Nullable component method");
    }

    public void inject(ReturnItemWithShipmentFragment fragment) {
        injectFragment(fragment);
        fragment.itemController = Objects.requireNonNull(this.appComponent.getItemController(), "Cannot return null from a non-@Nullable component method");
    }

    public void inject(PriceDropRequestOptionFragment fragment) {
        injectFragment(fragment);
        fragment.itemController = Objects.requireNonNull(this.appComponent.getItemController(), "Cannot return null from a non-@Nullable component method");
    }

    /**
     * Gets only the BaseFragment members; nothing specific to SliceNDiceFragment is filled here.
     */
    public void inject(SliceNDiceFragment fragment) {
        injectFragment(fragment);
    }

    /**
     * Besides the base members, BootstrapFragment receives zendeskHelper and refreshController,
     * both null-checked.
     */
    public void inject(BootstrapFragment fragment) {
        injectFragment(fragment);
        fragment.zendeskHelper = Objects.requireNonNull(this.appComponent.getZendeskHelper(), "Cannot return null from a non-@Nullable component method");
        fragment.refreshController = Objects.requireNonNull(this.appComponent.getRefreshController(), "Cannot return null from a non-@Nullable component method");
    }

    /**
     * A new presenter and adapter per injection, both bound to this component's activity and
     * LoaderManager.
     */
    public void inject(TrackingFragment fragment) {
        injectFragment(fragment);
        fragment.itemController = Objects.requireNonNull(this.appComponent.getItemController(), "Cannot return null from a non-@Nullable component method");
        // Fetched once and passed to both the adapter and the presenter, so they hold the same
        // activity.
        AppCompatActivity activity = this.activityProvider.get();
        // The adapter is built first because the presenter takes it as a constructor argument;
        // these getter results are passed on without a requireNonNull wrapper.
        ItemListAdapter adapter = new ItemListAdapter(activity, this.appComponent.getPicasso(), this.appComponent.getDatabase(), this.appComponent.getEventBus());
        // The LoaderManager comes from the cached provider, so repeated injections on this
        // component share one LoaderManager while each injection gets a new presenter.
        fragment.presenter = new TrackingPresenter(this.loaderManagerProvider.get(), this.appComponent.getEventBus(), activity,
                this.appComponent.getRefreshController(), adapter, this.appComponent.getDatabase());
    }

    public void inject(DealsFragment fragment) {
        injectFragment(fragment);
        AppCompatActivity activity = this.activityProvider.get();
        // ProductAdapter and MerchantsAdapter are created inline and handed only to this
        // presenter; unlike TrackingFragment, no itemController is set.
        fragment.mPresenter = new DealsPresenter(this.loaderManagerProvider.get(), this.appComponent.getEventBus(), activity,
                new ProductAdapter(activity, this.appComponent.getPicasso()),
                new MerchantsAdapter(activity, this.appComponent.getPicasso(), this.appComponent.getEventBus()),
                this.appComponent.getDatabase(), this.appComponent.getGlobalPriceDropController());
    }

    /**
     * Each call returns a new PurchasesAdapter on the component's cached activity; if any of the
     * four app-wide objects is null, NullPointerException is thrown before construction.
     */
    public final PurchasesAdapter providePurchasesAdapter() {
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
     * Same pattern with only Picasso and EventBus; a null from either throws before the adapter is
     * built.
     */
    public final ShipmentsAdapter provideShipmentsAdapter() {
        AppCompatActivity appCompatActivity = this.activityProvider.get();
        Picasso picasso = this.appComponent.getPicasso();
        Objects.requireNonNull(picasso, "Cannot return null from a non-@Nullable component method");
        EventBus eventBus = this.appComponent.getEventBus();
        Objects.requireNonNull(eventBus, "Cannot return null from a non-@Nullable component method");
        return new ShipmentsAdapter(appCompatActivity, picasso, eventBus);
    }
}
