/*
 * Supplies ItemController instances to Dagger from providers for the job manager, preferences and
 * event bus. get() resolves all three at call time and passes them to newInstance, which calls the
 * constructor, while create only stores the providers and resolves nothing. The factory holds no
 * instance, so each get() builds a new controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ItemController_Factory implements Factory<ItemController> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<EventBus> eventBusProvider;

  public ItemController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public ItemController get() {
    // Arguments follow the constructor's order of job manager, preferences, event bus.
    return newInstance(
        jobManagerProvider.get(),
        preferencesProvider.get(),
        eventBusProvider.get());  }

  public static ItemController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    // Only wraps the providers; their get() is first called from this factory's get().
    return new ItemController_Factory(jobManagerProvider, preferencesProvider, eventBusProvider);
  }

  /** Proxies {@link ItemController#ItemController(JobManager, Preferences, EventBus)}. */
  public static ItemController newInstance(
      JobManager jobManager, Preferences preferences, EventBus eventBus) {
    return new ItemController(jobManager, preferences, eventBus);
  }
}
