/*
 * Supplies DeviceIdentifierController instances to Dagger. It holds providers for the job manager,
 * preferences, event bus, a DaoFactory and a Context, resolves all five on each get(), and passes
 * them to newInstance, which calls the constructor. The static create method only stores the
 * providers, so nothing is resolved until get() runs.
 */
package com.welsavik.network.controller;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.database.DaoFactory;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class DeviceIdentifierController_Factory implements Factory<DeviceIdentifierController> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<EventBus> eventBusProvider;

  /**
   * Named dbProvider but typed DaoFactory, unlike the SliceDB database provider used by the
   * application and auth factories; newInstance calls the same value dbFactory.
   */
  private final Provider<DaoFactory> dbProvider;

  private final Provider<Context> appContextProvider;

  public DeviceIdentifierController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider,
      Provider<DaoFactory> dbProvider,
      Provider<Context> appContextProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
    this.dbProvider = dbProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DeviceIdentifierController get() {
    // The order must match the constructor: job manager, preferences, event bus, DAO factory, then
    // context. Each call returns a new controller.
    return newInstance(
        jobManagerProvider.get(),
        preferencesProvider.get(),
        eventBusProvider.get(),
        dbProvider.get(),
        appContextProvider.get());  }

  public static DeviceIdentifierController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider,
      Provider<DaoFactory> dbProvider,
      Provider<Context> appContextProvider) {
    return new DeviceIdentifierController_Factory(
        jobManagerProvider,
        preferencesProvider,
        eventBusProvider,
        dbProvider,
        appContextProvider);
  }

  /** Proxies {@link DeviceIdentifierController#DeviceIdentifierController(JobManager, Preferences, EventBus, DaoFactory, Context)}. */
  public static DeviceIdentifierController newInstance(
      JobManager jobManager,
      Preferences preferences,
      EventBus eventBus,
      DaoFactory dbFactory,
      Context appContext) {
    // Lets callers build the controller from values they already hold, bypassing the providers.
    return new DeviceIdentifierController(
        jobManager,
        preferences,
        eventBus,
        dbFactory,
        appContext);
  }
}
