/*
 * Holds the activity that activity-level providers such as ActivityFactory and
 * LoaderManagerFactory read.
 */
package app.di4;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityModule {
  public final AppCompatActivity activity;

  public ActivityModule(AppCompatActivity activity) {
    this.activity = activity;
  }
}
