/*
 * Provider that builds a new app config from the application on every get(). Nothing is cached, so
 * separate calls yield separate config instances.
 */
package app.di4;

import com.welsavik.SliceAppConfig;

import dagger.internal.Factory;

public final class SliceAppConfigFactory implements Factory<SliceAppConfig> {
  public final ApplicationModule module;

  public SliceAppConfigFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SliceAppConfig get() {
    return new SliceAppConfig(module.application);
  }

  public static SliceAppConfigFactory create(ApplicationModule module) {
    return new SliceAppConfigFactory(module);
  }
}
