/*
 * Supplies ProviderController instances to Dagger from one JobManager provider; Provider in this
 * file is javax.inject.Provider. get() resolves the job manager at call time and passes it through
 * newInstance to the constructor, create only wraps the provider, and each get() builds a new
 * controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProviderController_Factory implements Factory<ProviderController> {
  private final Provider<JobManager> jobManagerProvider;

  public ProviderController_Factory(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public ProviderController get() {
    return newInstance(jobManagerProvider.get());
  }

  public static ProviderController_Factory create(Provider<JobManager> jobManagerProvider) {
    return new ProviderController_Factory(jobManagerProvider);
  }

  /** Proxies {@link ProviderController#ProviderController(JobManager)}. */
  public static ProviderController newInstance(JobManager jobManager) {
    return new ProviderController(jobManager);
  }
}
