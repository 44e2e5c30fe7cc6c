package app.amazon.login;

/**
 * WebAuthListener receives web page and login events.
 */
public interface WebAuthListener {
    /**
     * Called when a page has been loaded, either successfully or not.
     */
    void onPageLoaded(boolean success, String url, boolean isReloading);

    /**
     * Called when login has finished.
     */
    void onLoginFinished();

    /**
     * Called when credentials have been submitted.
     */
    void onCredentialsSubmitted(String captchaImageUrl, String captchaInput, String otpInput, String errorMsg);

    /**
     * Called when login starts.
     */
    void onLoginStarted();

    /**
     * Gets the user-agent string used to load pages.
     */
    String getUserAgent();

    /**
     * Returns whether the user is logged in.
     */
    boolean isLoggedIn();

    /**
     * Called when an error is received.
     */
    void onErrorReceived(String url, String failingUrl, boolean isCaptchaPage, String captchaUrl);
}
