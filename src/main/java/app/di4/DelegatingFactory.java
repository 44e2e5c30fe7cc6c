/*
 * Provider that passes each get() to SentryLogger.getInstance() without a null check, so it
 * returns whatever that method returns, null included.
 */
package app.di4;

import app.crashreport.SentryLogger;

import dagger.internal.Factory;

public final class DelegatingFactory implements Factory<SentryLogger> {

  public static final class InstanceHolder {
    public static final DelegatingFactory INSTANCE = new DelegatingFactory();
  }

  @Override
  public SentryLogger get() {
    return SentryLogger.getInstance();
  }

  public static DelegatingFactory create() {
    return InstanceHolder.INSTANCE;
  }
}
