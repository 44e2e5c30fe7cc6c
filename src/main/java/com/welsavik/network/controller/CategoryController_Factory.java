/*
 * Supplies CategoryController instances to Dagger from a single JobManager provider. get()
 * resolves the job manager at call time and passes it through newInstance to the constructor,
 * while create only wraps the provider. No instance is cached, so every get() builds a new
 * controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CategoryController_Factory implements Factory<CategoryController> {
  private final Provider<JobManager> jobManagerProvider;

  public CategoryController_Factory(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public CategoryController get() {
    return newInstance(jobManagerProvider.get());
  }

  public static CategoryController_Factory create(Provider<JobManager> jobManagerProvider) {
    return new CategoryController_Factory(jobManagerProvider);
  }

  /** Proxies {@link CategoryController#CategoryController(JobManager)}. */
  public static CategoryController newInstance(JobManager jobManager) {
    return new CategoryController(jobManager);
  }
}
