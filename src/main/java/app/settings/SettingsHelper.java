package app.settings;

import com.welsavik.utils.Preferences;

import javax.inject.Inject;

/**
 * Holds the Preferences that AppComponentImpl.injectSettingsHelper fills.
 */
public class SettingsHelper {
    @Inject public Preferences preferences;
}
