/*
 * Supplies EmailController instances to Dagger from one JobManager provider. get() resolves it at
 * call time and passes it through newInstance to the constructor, and create only wraps the
 * provider. The factory keeps no instance, so each get() returns a new controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmailController_Factory implements Factory<EmailController> {
  private final Provider<JobManager> jobManagerProvider;

  public EmailController_Factory(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public EmailController get() {
    return newInstance(jobManagerProvider.get());
  }

  public static EmailController_Factory create(Provider<JobManager> jobManagerProvider) {
    return new EmailController_Factory(jobManagerProvider);
  }

  /** Proxies {@link EmailController#EmailController(JobManager)}. */
  public static EmailController newInstance(JobManager jobManager) {
    return new EmailController(jobManager);
  }
}
