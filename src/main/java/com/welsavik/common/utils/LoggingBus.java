/*
 * An EventBus that keeps every posted event in a list, in posting order, before delivering it
 * normally, so the events can be looked up later by type. The list grows until clear() is called.
 */
package com.welsavik.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoggingBus extends EventBus {
  private final List<Object> mEvents = new java.util.ArrayList<>();

  /**
   * Returns the earliest recorded event of the given type, subclasses included, or null if none
   * was posted.
   */
  @SuppressWarnings("unchecked") public <T> T findEvent(Class<T> clazz) {
    for (Object event : mEvents) {
      if (clazz.isInstance(event)) {
        return (T) event;
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked") public <T> List<T> findEvents(Class<T> clazz) {
    List<T> events = new ArrayList<T>();
    for (Object event : mEvents) {
      if (clazz.isAssignableFrom(event.getClass())) {
        events.add((T) event);
      }
    }
    return events;
  }

  @Override public void post(Object event) {
    mEvents.add(event);
    super.post(event);
  }

  /**
   * Empties only the record; subscribers and sticky events on the bus are untouched.
   */
  public void clear() {
    mEvents.clear();
  }
}
