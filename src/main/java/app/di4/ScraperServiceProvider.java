/*
 * Provider that creates a new ScraperServiceFactory from the application on every get(). Nothing
 * is cached, and create() returns a new provider each time.
 */
package app.di4;

import com.welsavik.amazon.ScraperServiceFactory;

import dagger.internal.Factory;

public final class ScraperServiceProvider implements Factory<ScraperServiceFactory> {
  public final ApplicationModule module;

  public ScraperServiceProvider(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ScraperServiceFactory get() {
    return new ScraperServiceFactory(module.application);
  }

  public static ScraperServiceProvider create(ApplicationModule module) {
    return new ScraperServiceProvider(module);
  }
}
