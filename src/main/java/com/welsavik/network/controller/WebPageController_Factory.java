/*
 * Dagger factory for WebPageController, which takes only a JobManager. The provider is stored
 * unresolved and is called again on each get, so every call yields a new controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebPageController_Factory implements Factory<WebPageController> {
  private final Provider<JobManager> jobManagerProvider;

  public WebPageController_Factory(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public WebPageController get() {
    return newInstance(jobManagerProvider.get());
  }

  public static WebPageController_Factory create(Provider<JobManager> jobManagerProvider) {
    return new WebPageController_Factory(jobManagerProvider);
  }

  public static WebPageController newInstance(JobManager jobManager) {
    return new WebPageController(jobManager);
  }
}
