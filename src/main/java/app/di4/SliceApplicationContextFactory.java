/*
 * Provider that exposes the module's application as a plain Context. It throws a
 * NullPointerException with the given message if the module holds no application. create() returns
 * a new provider per call.
 */
package app.di4;

import android.content.Context;

import dagger.internal.Factory;

import java.util.Objects;

public final class SliceApplicationContextFactory implements Factory<Context> {
  public final ApplicationModule module;

  public SliceApplicationContextFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Objects.requireNonNull(
            module.application,
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SliceApplicationContextFactory create(ApplicationModule module) {
    return new SliceApplicationContextFactory(module);
  }
}
