package app.di4;

import com.welsavik.network.ApiServiceFactory;

import dagger.internal.Factory;

import java.util.Objects;

public final class ApiServiceFactoryProvider implements Factory<ApiServiceFactory> {

  public static final class InstanceHolder {
    public static final ApiServiceFactoryProvider INSTANCE = new ApiServiceFactoryProvider();
  }

  /**
   * Hands out the process-wide ApiServiceFactory, the one SliceApplication calls init on and every
   * job and screen then reads.
   */
  @Override
  public ApiServiceFactory get() {
    return Objects.requireNonNull(
        ApiServiceFactory.getInstance(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiServiceFactoryProvider create() {
    return InstanceHolder.INSTANCE;
  }
}
