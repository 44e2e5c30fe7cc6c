/*
 * Holds the application object that the application-level provider factories read from.
 */
package app.di4;

import com.welsavik.SliceApplication;

public class ApplicationModule {
  public final SliceApplication application;

  public ApplicationModule(SliceApplication application) {
    this.application = application;
  }
}
