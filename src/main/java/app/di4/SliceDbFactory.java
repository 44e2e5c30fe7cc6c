/*
 * Provider that exposes the database as its DaoFactory type. On each get() it asks the wrapped
 * database provider and returns that object unchanged, which compiles only because the database
 * type is itself a DaoFactory. A null database throws.
 */
package app.di4;

import com.welsavik.database.DaoFactory;
import com.welsavik.database.SliceDB;

import dagger.internal.Factory;

import java.util.Objects;

import javax.inject.Provider;

public final class SliceDbFactory implements Factory<DaoFactory> {
  public final Provider<SliceDB> dbProvider;

  public SliceDbFactory(Provider<SliceDB> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DaoFactory get() {
    return Objects.requireNonNull(
            dbProvider.get(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SliceDbFactory create(Provider<SliceDB> dbProvider) {
    return new SliceDbFactory(dbProvider);
  }
}
