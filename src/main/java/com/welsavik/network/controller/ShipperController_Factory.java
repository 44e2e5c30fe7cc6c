/*
 * Dagger factory for ShipperController, whose only dependency is a JobManager. get resolves the
 * provider on every call and returns a new controller, so whether the JobManager is shared depends
 * on how the provider is scoped.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShipperController_Factory implements Factory<ShipperController> {
  private final Provider<JobManager> jobManagerProvider;

  public ShipperController_Factory(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public ShipperController get() {
    return newInstance(jobManagerProvider.get());
  }

  public static ShipperController_Factory create(Provider<JobManager> jobManagerProvider) {
    return new ShipperController_Factory(jobManagerProvider);
  }

  public static ShipperController newInstance(JobManager jobManager) {
    return new ShipperController(jobManager);
  }
}
