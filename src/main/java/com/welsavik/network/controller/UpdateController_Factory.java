/*
 * Dagger factory that builds UpdateController from a JobManager, Preferences and an EventBus. The
 * constructor and create store the providers unresolved. Each get resolves them and hands the
 * values to newInstance for construction.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class UpdateController_Factory implements Factory<UpdateController> {
  private final Provider<JobManager> jobManagerProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<EventBus> eventBusProvider;

  public UpdateController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public UpdateController get() {
    // Calls each provider on every request, so a fresh UpdateController is built per call. Whether
    // its three dependencies are shared instances is decided by the providers, and a throwing
    // provider stops the later ones from being called.
    return newInstance(jobManagerProvider.get(), preferencesProvider.get(), eventBusProvider.get());
  }

  public static UpdateController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    return new UpdateController_Factory(jobManagerProvider, preferencesProvider, eventBusProvider);
  }

  /**
   * Direct construction path that needs no providers. Its parameter order must track the
   * UpdateController constructor.
   */
  public static UpdateController newInstance(JobManager jobManager, Preferences preferences, EventBus eventBus) {
    return new UpdateController(jobManager, preferences, eventBus);
  }
}
