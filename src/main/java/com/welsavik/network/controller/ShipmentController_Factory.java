/*
 * Dagger factory that builds ShipmentController from a JobManager, Preferences and an EventBus.
 * create only stores the three providers. get resolves them on every call and passes them to
 * newInstance, which returns a new controller each time.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ShipmentController_Factory implements Factory<ShipmentController> {
  private final Provider<JobManager> jobManagerProvider;
  private final Provider<Preferences> preferencesProvider;
  private final Provider<EventBus> eventBusProvider;

  public ShipmentController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public ShipmentController get() {
    // The providers are called left to right, so if an earlier one throws, the later ones are not
    // called.
    return newInstance(jobManagerProvider.get(), preferencesProvider.get(), eventBusProvider.get());
  }

  public static ShipmentController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<Preferences> preferencesProvider,
      Provider<EventBus> eventBusProvider) {
    return new ShipmentController_Factory(jobManagerProvider, preferencesProvider, eventBusProvider);
  }

  /**
   * Works without providers when the values are already resolved. The three parameter types
   * differ, so an out-of-order call does not compile.
   */
  public static ShipmentController newInstance(JobManager jobManager, Preferences preferences, EventBus eventBus) {
    return new ShipmentController(jobManager, preferences, eventBus);
  }
}
