/*
 * Provider that builds a new Preferences object on every get() from the application context rather
 * than the application object itself. Nothing is cached.
 */
package app.di4;

import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

public final class PreferencesFactory implements Factory<Preferences> {
  public final ApplicationModule module;

  public PreferencesFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Preferences get() {
    return new Preferences(module.application.getApplicationContext());
  }

  public static PreferencesFactory create(ApplicationModule module) {
    return new PreferencesFactory(module);
  }
}
