package com.welsavik.ui.event;

/**
 * Kind of change carried by the UI update events.
 */
public enum ChangeType {
  /**
   * Each update event pairs its model with one of these kinds.
   */
  DELETE,
  UPDATE,
}
