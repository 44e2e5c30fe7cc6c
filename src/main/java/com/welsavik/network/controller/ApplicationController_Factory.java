/*
 * Supplies ApplicationController instances to Dagger. It keeps one Provider for each constructor
 * dependency, and get() asks every provider for a value at call time and hands them to
 * newInstance, which calls the constructor directly. The static create method only wraps the four
 * providers into a factory without building anything, so no dependency is resolved until get()
 * runs.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.database.SliceDB;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ApplicationController_Factory implements Factory<ApplicationController> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<SliceDB> dbProvider;

  public ApplicationController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider,
      Provider<SliceDB> dbProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public ApplicationController get() {
    // Arguments follow the constructor's parameter order: job manager, preferences, event bus,
    // database. The factory keeps no controller, so each call builds a new one.
    return newInstance(
        jobManagerProvider.get(),
        preferencesProvider.get(),
        eventBusProvider.get(),
        dbProvider.get());
  }

  public static ApplicationController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider,
      Provider<SliceDB> dbProvider) {
    return new ApplicationController_Factory(
        jobManagerProvider, preferencesProvider, eventBusProvider, dbProvider);
  }

  /** Proxies {@link ApplicationController#ApplicationController(JobManager, Preferences, EventBus, SliceDB)}. */
  public static ApplicationController newInstance(
      JobManager jobManager, Preferences preferences, EventBus eventBus, SliceDB database) {
    return new ApplicationController(jobManager, preferences, eventBus, database);
  }
}
