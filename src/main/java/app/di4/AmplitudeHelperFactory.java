/*
 * Provider for a shared AmplitudeHelper. The first request creates it and stores it in the
 * helper's static instance field, and later requests return that same object. The factory itself
 * is one instance, which InstanceHolder builds on first access.
 */
package app.di4;

import com.welsavik.external.AmplitudeHelper;

import dagger.internal.Factory;

import java.util.Objects;

public final class AmplitudeHelperFactory implements Factory<AmplitudeHelper> {

  public static final class InstanceHolder {
    public static final AmplitudeHelperFactory INSTANCE = new AmplitudeHelperFactory();
  }

  public static AmplitudeHelper provideAmplitudeHelper() {
    if (AmplitudeHelper.instance == null) {
      AmplitudeHelper.instance = new AmplitudeHelper();
    }
    AmplitudeHelper helper = AmplitudeHelper.instance;
    Objects.requireNonNull(helper);
    return helper;
  }

  @Override
  public AmplitudeHelper get() {
    return provideAmplitudeHelper();
  }

  public static AmplitudeHelperFactory create() {
    return InstanceHolder.INSTANCE;
  }
}
