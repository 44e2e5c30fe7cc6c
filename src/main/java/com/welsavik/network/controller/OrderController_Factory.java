/*
 * Supplies OrderController instances to Dagger from providers for the job manager, preferences and
 * event bus. get() resolves all three at call time and passes them to newInstance, which calls the
 * constructor, while create only stores the providers. No instance is kept, so each get() builds a
 * new controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class OrderController_Factory implements Factory<OrderController> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<EventBus> eventBusProvider;

  public OrderController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public OrderController get() {
    // Arguments follow the constructor's order: job manager, preferences, event bus.
    return newInstance(
        jobManagerProvider.get(),
        preferencesProvider.get(),
        eventBusProvider.get());  }

  public static OrderController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    // Only captures the providers; nothing is resolved until get() is called.
    return new OrderController_Factory(jobManagerProvider, preferencesProvider, eventBusProvider);
  }

  /** Proxies {@link OrderController#OrderController(JobManager, Preferences, EventBus)}. */
  public static OrderController newInstance(
      JobManager jobManager, Preferences preferences, EventBus eventBus) {
    return new OrderController(jobManager, preferences, eventBus);
  }
}
