/*
 * Dependency injector for the job queue. Jobs that are BaseJob instances receive the application's
 * component through inject(), and all other jobs pass through untouched.
 */
package app.di4;

import timber.log.Timber;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.di.DependencyInjector;
import com.welsavik.network.job.BaseJob;

public class JobInjector implements DependencyInjector {

  public final ApplicationModule applicationModule;

  public JobInjector(ApplicationModule applicationModule) {
    this.applicationModule = applicationModule;
  }

  @Override
  public void inject(Job job) {
    if (job instanceof BaseJob) {
      Timber.tag("ApplicationModule").v("inject job " + job);
      ((BaseJob) job).inject(applicationModule.application.appComponent);
    }
  }
}
