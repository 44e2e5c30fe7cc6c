/*
 * Event with no payload that only signals a preferences change.
 */
package com.welsavik.ui.event;

public class UpdatedPreferencesUIEvent {

  public UpdatedPreferencesUIEvent() {
    // No-op
  }
}
