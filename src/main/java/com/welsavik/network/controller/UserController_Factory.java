/*
 * Dagger factory that builds UserController from a JobManager, Preferences and an EventBus. create
 * wraps the providers without resolving them. get resolves all three per call and delegates
 * construction to newInstance.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class UserController_Factory implements Factory<UserController> {
  private final Provider<JobManager> jobManagerProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<EventBus> eventBusProvider;

  public UserController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public UserController get() {
    // Builds a new UserController on every call instead of caching one. The providers are
    // evaluated in argument order, so one that throws prevents the later ones from running.
    return newInstance(jobManagerProvider.get(), preferencesProvider.get(), eventBusProvider.get());
  }

  public static UserController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    return new UserController_Factory(jobManagerProvider, preferencesProvider, eventBusProvider);
  }

  /**
   * Usable directly with resolved values. Its three distinct parameter types make a misordered
   * call a compile error.
   */
  public static UserController newInstance(JobManager jobManager, Preferences preferences, EventBus eventBus) {
    return new UserController(jobManager, preferences, eventBus);
  }
}
