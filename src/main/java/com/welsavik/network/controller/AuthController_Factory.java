/*
 * Supplies AuthController instances to Dagger from ten dependencies: the database, the application
 * Context, the app config, preferences, the job manager, the event bus, three external helpers and
 * a UserController. Each dependency sits behind its own Provider, and get() resolves all ten at
 * call time and passes them to newInstance, which calls the constructor. The static create method
 * only stores the providers, so building the factory resolves nothing. Because the controller
 * depends on UserController, the graph must be able to supply that controller before an
 * AuthController can be built.
 */
package com.welsavik.network.controller;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.SliceAppConfig;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.BranchHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class AuthController_Factory implements Factory<AuthController> {
  /**
   * Typed as SliceDB, whereas the device identifier factory takes a DaoFactory for its database
   * argument.
   */
  private final Provider<SliceDB> dbProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<SliceAppConfig> appConfigProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<JobManager> jobManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<FirebaseHelper> firebaseHelperProvider;

  private final Provider<AmplitudeHelper> amplitudeHelperProvider;

  private final Provider<BranchHelper> branchHelperProvider;

  /**
   * Provider for another controller, resolved on each get(), so the UserController passed in
   * follows whatever scoping that provider has.
   */
  private final Provider<UserController> userControllerProvider;

  public AuthController_Factory(
      Provider<SliceDB> dbProvider,
      Provider<Context> appContextProvider,
      Provider<SliceAppConfig> appConfigProvider,
      Provider<Preferences> preferencesProvider,
      Provider<JobManager> jobManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<FirebaseHelper> firebaseHelperProvider,
      Provider<AmplitudeHelper> amplitudeHelperProvider,
      Provider<BranchHelper> branchHelperProvider,
      Provider<UserController> userControllerProvider) {
    this.dbProvider = dbProvider;
    this.appContextProvider = appContextProvider;
    this.appConfigProvider = appConfigProvider;
    this.preferencesProvider = preferencesProvider;
    this.jobManagerProvider = jobManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.firebaseHelperProvider = firebaseHelperProvider;
    this.amplitudeHelperProvider = amplitudeHelperProvider;
    this.branchHelperProvider = branchHelperProvider;
    this.userControllerProvider = userControllerProvider;
  }

  @Override
  public AuthController get() {
    // The ten values are fetched in the same order as the constructor's parameters. A new
    // AuthController is returned on each call, since the factory caches nothing.
    return newInstance(
        dbProvider.get(),
        appContextProvider.get(),
        appConfigProvider.get(),
        preferencesProvider.get(),
        jobManagerProvider.get(),
        eventBusProvider.get(),
        firebaseHelperProvider.get(),
        amplitudeHelperProvider.get(),
        branchHelperProvider.get(),
        userControllerProvider.get());
  }

  public static AuthController_Factory create(
      Provider<SliceDB> dbProvider,
      Provider<Context> appContextProvider,
      Provider<SliceAppConfig> appConfigProvider,
      Provider<Preferences> preferencesProvider,
      Provider<JobManager> jobManagerProvider,
      Provider<EventBus> eventBusProvider,
      Provider<FirebaseHelper> firebaseHelperProvider,
      Provider<AmplitudeHelper> amplitudeHelperProvider,
      Provider<BranchHelper> branchHelperProvider,
      Provider<UserController> userControllerProvider) {
    // Only captures the providers; no provider's get() is called here.
    return new AuthController_Factory(
        dbProvider,
        appContextProvider,
        appConfigProvider,
        preferencesProvider,
        jobManagerProvider,
        eventBusProvider,
        firebaseHelperProvider,
        amplitudeHelperProvider,
        branchHelperProvider,
        userControllerProvider);
  }

  /** Proxies {@link AuthController#AuthController(SliceDB, Context, SliceAppConfig, Preferences, JobManager, EventBus, FirebaseHelper, AmplitudeHelper, BranchHelper, UserController)}. */
  public static AuthController newInstance(
      SliceDB db,
      Context appContext,
      SliceAppConfig appConfig,
      Preferences preferences,
      JobManager jobManager,
      EventBus eventBus,
      FirebaseHelper firebaseHelper,
      AmplitudeHelper amplitudeHelper,
      BranchHelper branchHelper,
      UserController userController) {
    // Usable without providers when all ten values are already at hand, which is what get() does
    // after resolving them.
    return new AuthController(
        db,
        appContext,
        appConfig,
        preferences,
        jobManager,
        eventBus,
        firebaseHelper,
        amplitudeHelper,
        branchHelper,
        userController);
  }
}
