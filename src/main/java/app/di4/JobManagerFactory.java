/*
 * Builds a new JobManager on every get(). It is configured with the application, the shared job
 * logger, and a JobInjector, so queued BaseJobs receive their dependencies.
 */
package app.di4;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.welsavik.network.job.JobLogger;

import dagger.internal.Factory;

public final class JobManagerFactory implements Factory<JobManager> {
  public final ApplicationModule module;

  public JobManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public JobManager get() {
    ApplicationModule module = this.module;
    // Runs between 1 and 5 consumers, and idle consumers stay alive for 45 seconds before exiting.
    Configuration config = new Configuration.Builder(module.application)
        .consumerKeepAlive(45)
        .maxConsumerCount(5)
        .minConsumerCount(1)
        .customLogger(JobLogger.getJobLogger())
        .injector(new JobInjector(module))
        .build();

    return new JobManager(config);
  }

  public static JobManagerFactory create(ApplicationModule module) {
    return new JobManagerFactory(module);
  }
}
