package com.welsavik.ui.settings;

/**
 * Enums of the views actions for the settings screen.
 */
public enum ViewAction {

    /**
     * SettingsActivity matches these by name(), so renaming a constant stops its screen from
     * opening.
     */
    OPEN_ABOUT,
    OPEN_HIDE_FREE,
    OPEN_HIDE_MERCHANTS,
    ;

    ViewAction() {
    }
}
