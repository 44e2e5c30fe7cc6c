package app.config;

/**
 * Limits shared by the log-in and retailer-linking screens.
 */
public final class Constants {
    /** Failed attempts allowed before the screen gives up and closes. */
    public static final Integer MAX_FAILED_ATTEMPTS = 3;
}
