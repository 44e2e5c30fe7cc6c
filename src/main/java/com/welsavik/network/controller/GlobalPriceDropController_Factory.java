/*
 * Supplies GlobalPriceDropController instances to Dagger from providers for the job manager,
 * preferences and event bus. get() resolves all three at call time and passes them to newInstance,
 * which calls the constructor, while create only stores the providers. Nothing is cached, so each
 * get() builds a new controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class GlobalPriceDropController_Factory implements Factory<GlobalPriceDropController> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<EventBus> eventBusProvider;

  public GlobalPriceDropController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public GlobalPriceDropController get() {
    // Argument order follows the constructor: job manager, preferences, event bus. The item,
    // merchant and order factories use the same three-dependency shape.
    return newInstance(
        jobManagerProvider.get(),
        preferencesProvider.get(),
        eventBusProvider.get());
  }

  public static GlobalPriceDropController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    return new GlobalPriceDropController_Factory(
        jobManagerProvider,
        preferencesProvider,
        eventBusProvider);
  }

  /** Proxies {@link GlobalPriceDropController#GlobalPriceDropController(JobManager, Preferences, EventBus)}. */
  public static GlobalPriceDropController newInstance(
      JobManager jobManager, Preferences preferences, EventBus eventBus) {
    return new GlobalPriceDropController(jobManager, preferences, eventBus);
  }
}
