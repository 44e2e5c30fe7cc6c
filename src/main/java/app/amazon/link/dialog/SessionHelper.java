/*
 * Holds the AmazonLoginHelper and dependency provider that the login jobs reach through it.
 */
package app.amazon.link.dialog;

import android.content.Context;

import app.injection.ComponentHolder;
import app.amazon.login.AmazonLoginHelper;

import javax.inject.Inject;

public class SessionHelper {
    /**
     * Dagger sets this field after the constructor returns, so it is still null inside the
     * constructor.
     */
    @Inject
    public AmazonLoginHelper amazonService;

    public ComponentHolder.DependencyProvider dependencyProvider;

    @Inject
    public SessionHelper(Context context, ComponentHolder.DependencyProvider dependencyProvider) {
        super();
        this.dependencyProvider = dependencyProvider;
    }
}
