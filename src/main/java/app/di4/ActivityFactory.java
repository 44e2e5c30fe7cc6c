/*
 * Provider that hands out the activity stored in an ActivityModule. It throws a
 * NullPointerException with the given message if that module holds a null activity.
 */
package app.di4;

import androidx.appcompat.app.AppCompatActivity;

import dagger.internal.Factory;

import java.util.Objects;

public final class ActivityFactory implements Factory<AppCompatActivity> {
  public final ActivityModule module;

  public ActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public AppCompatActivity get() {
    return Objects.requireNonNull(
        module.activity, "Cannot return null from a non-@Nullable @Provides method");
  }
}
