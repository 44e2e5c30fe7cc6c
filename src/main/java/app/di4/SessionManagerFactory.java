/*
 * Provider that creates a new SessionManager on every get(). It passes the application and the
 * fixed string ".HomeActivity" unchanged.
 */
package app.di4;

import com.welsavik.common.ui.SessionManager;

import dagger.internal.Factory;

public final class SessionManagerFactory implements Factory<SessionManager> {
  public final ApplicationModule module;

  public SessionManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SessionManager get() {
    return new SessionManager(module.application, ".HomeActivity");
  }

  public static SessionManagerFactory create(ApplicationModule module) {
    return new SessionManagerFactory(module);
  }
}
