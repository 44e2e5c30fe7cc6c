/*
 * Supplies MailboxController instances to Dagger from a job manager provider and an event bus
 * provider, the same pair of types the abstract mailbox base stores. get() resolves both at call
 * time and passes them to newInstance, which calls the constructor, while create only stores the
 * providers. Each get() returns a new controller.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class MailboxController_Factory implements Factory<MailboxController> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  public MailboxController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public MailboxController get() {
    // Job manager then event bus, in constructor order.
    return newInstance(
        jobManagerProvider.get(),
        eventBusProvider.get());
  }

  public static MailboxController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<EventBus> eventBusProvider) {
    return new MailboxController_Factory(jobManagerProvider, eventBusProvider);
  }

  /** Proxies {@link MailboxController#MailboxController(JobManager, EventBus)}. */
  public static MailboxController newInstance(
      JobManager jobManager, EventBus eventBus) {
    return new MailboxController(jobManager, eventBus);
  }
}
