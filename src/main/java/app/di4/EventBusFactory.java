/*
 * Provider for the library's default EventBus, fetched on each get() and null-checked. create()
 * returns the single factory instance held by InstanceHolder.
 */
package app.di4;

import dagger.internal.Factory;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public final class EventBusFactory implements Factory<EventBus> {

  public static final class InstanceHolder {

    public static final EventBusFactory INSTANCE = new EventBusFactory();}

  @Override
  public EventBus get() {
    return Objects.requireNonNull(
        EventBus.getDefault(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EventBusFactory create() {
    return InstanceHolder.INSTANCE;
  }
}
