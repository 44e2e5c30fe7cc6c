/*
 * Provider that returns the support LoaderManager of the activity held in an ActivityModule,
 * null-checked. If the module's activity is null, get() throws a NullPointerException.
 */
package app.di4;

import androidx.loader.app.LoaderManager;

import dagger.internal.Factory;

import java.util.Objects;

public final class LoaderManagerFactory implements Factory<LoaderManager> {
  public final ActivityModule module;

  public LoaderManagerFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public LoaderManager get() {
    return Objects.requireNonNull(
        module.activity.getSupportLoaderManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
