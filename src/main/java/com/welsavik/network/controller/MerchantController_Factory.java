/*
 * Supplies MerchantController instances to Dagger from providers for the job manager, preferences
 * and event bus. get() resolves all three at call time and passes them to newInstance, which calls
 * the constructor, while create only stores the providers. Nothing is cached, so every get()
 * yields a new controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class MerchantController_Factory implements Factory<MerchantController> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<EventBus> eventBusProvider;

  public MerchantController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public MerchantController get() {
    // Arguments follow the constructor's order: job manager, preferences, event bus.
    return newInstance(
        jobManagerProvider.get(),
        preferencesProvider.get(),
        eventBusProvider.get());  }

  public static MerchantController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    return new MerchantController_Factory(jobManagerProvider, preferencesProvider, eventBusProvider);
  }

  /** Proxies {@link MerchantController#MerchantController(JobManager, Preferences, EventBus)}. */
  public static MerchantController newInstance(
      JobManager jobManager, Preferences preferences, EventBus eventBus) {
    // Builds the controller straight from ready values, the same path get() takes after resolving
    // its providers.
    return new MerchantController(jobManager, preferences, eventBus);
  }
}
