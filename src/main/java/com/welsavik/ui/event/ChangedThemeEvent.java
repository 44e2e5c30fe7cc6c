/*
 * Event carrying the name of a newly selected theme.
 */
package com.welsavik.ui.event;

public class ChangedThemeEvent {
  private String mTheme;

  public ChangedThemeEvent(String theme) {
    mTheme = theme;
  }

  public String getTheme() {
    return mTheme;
  }
}
