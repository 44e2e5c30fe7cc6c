/*
 * Provider that returns the module's application with its concrete type, null-checked like the
 * Context provider. Each create() call wraps the module in a new provider.
 */
package app.di4;

import com.welsavik.SliceApplication;

import dagger.internal.Factory;

import java.util.Objects;

public final class SliceApplicationFactory implements Factory<SliceApplication> {
  public final ApplicationModule module;

  public SliceApplicationFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SliceApplication get() {
    return Objects.requireNonNull(
            module.application,
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SliceApplicationFactory create(ApplicationModule module) {
    return new SliceApplicationFactory(module);
  }
}
