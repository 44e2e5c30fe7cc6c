/*
 * Lazily creates the FirebaseHelper on the first request and keeps it in the static instance
 * field. Later get() calls return that same helper. This helper type carries the initialized flag
 * and pending user id that the crash-report receivers update. create() returns the InstanceHolder
 * singleton.
 */
package app.di4;

import com.welsavik.external.FirebaseHelper;

import dagger.internal.Factory;

import java.util.Objects;

public final class FirebaseHelperFactory implements Factory<FirebaseHelper> {

  public static final class InstanceHolder {
    public static final FirebaseHelperFactory INSTANCE = new FirebaseHelperFactory();
  }

  public static FirebaseHelper provideFirebaseHelper() {
    if (FirebaseHelper.instance == null) {
      FirebaseHelper.instance = new FirebaseHelper();
    }
    return Objects.requireNonNull(
        FirebaseHelper.instance,
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FirebaseHelper get() {
    return provideFirebaseHelper();
  }

  public static FirebaseHelperFactory create() {
    return InstanceHolder.INSTANCE;
  }
}
