/*
 * Supplies PurchaseTypeController instances to Dagger from a single JobManager provider. get()
 * resolves the job manager at call time and passes it through newInstance to the constructor,
 * while create only wraps the provider. No instance is kept, so every get() returns a new
 * controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurchaseTypeController_Factory implements Factory<PurchaseTypeController> {
  private final Provider<JobManager> jobManagerProvider;

  public PurchaseTypeController_Factory(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public PurchaseTypeController get() {
    return newInstance(jobManagerProvider.get());
  }

  public static PurchaseTypeController_Factory create(Provider<JobManager> jobManagerProvider) {
    return new PurchaseTypeController_Factory(jobManagerProvider);
  }

  /** Proxies {@link PurchaseTypeController#PurchaseTypeController(JobManager)}. */
  public static PurchaseTypeController newInstance(JobManager jobManager) {
    return new PurchaseTypeController(jobManager);
  }
}
