/*
 * Supplies ImageSearchController instances to Dagger from a job manager provider and an event bus
 * provider. get() resolves both at call time and hands them to newInstance, which calls the
 * constructor, and create only stores the providers. No controller is cached, so each get()
 * returns a new one.
 */
package com.welsavik.network.controller;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class ImageSearchController_Factory implements Factory<ImageSearchController> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  public ImageSearchController_Factory(
      Provider<JobManager> jobManagerProvider,
      Provider<EventBus> eventBusProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public ImageSearchController get() {
    // Job manager first, then event bus, matching the constructor's parameters.
    return newInstance(
        jobManagerProvider.get(),
        eventBusProvider.get());  }

  public static ImageSearchController_Factory create(
      Provider<JobManager> jobManagerProvider,
      Provider<EventBus> eventBusProvider) {
    return new ImageSearchController_Factory(
        jobManagerProvider,
        eventBusProvider);
  }

  /** Proxies {@link ImageSearchController#ImageSearchController(JobManager, EventBus)}. */
  public static ImageSearchController newInstance(
      JobManager jobManager, EventBus eventBus) {
    return new ImageSearchController(jobManager, eventBus);
  }
}
