/*
 * Provider that returns the database singleton from SliceDB.getInstance() on each get(),
 * null-checked. create() returns the single factory instance, which InstanceHolder builds on first
 * use.
 */
package app.di4;

import com.welsavik.database.SliceDB;

import dagger.internal.Factory;

import java.util.Objects;

public final class SliceDbStaticFactory implements Factory<SliceDB> {

  public static final class InstanceHolder {
    public static final SliceDbStaticFactory INSTANCE = new SliceDbStaticFactory();
  }

  @Override
  public SliceDB get() {
    return Objects.requireNonNull(SliceDB.getInstance(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SliceDbStaticFactory create() {
    return InstanceHolder.INSTANCE;
  }
}
