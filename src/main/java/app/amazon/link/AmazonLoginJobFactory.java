/*
 * A Dagger factory that builds an AmazonLinkHandler from eleven injected providers. The providers
 * are only stored when the factory is constructed. Each call to get() resolves every provider once
 * and passes the values straight into a new handler, so each call returns a different handler
 * instance.
 */
package app.amazon.link;

import android.content.Context;

import app.crashreport.SentryLogger;
import app.notification.NotificationController;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.database.DaoFactory;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.controller.MailboxController;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.utils.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class AmazonLoginJobFactory implements Factory {
    /**
     * Each field keeps an unresolved Provider, so nothing is created until get() runs; amazonStore
     * supplies the NotificationController argument and amazonHttpClient supplies the SentryLogger
     * argument.
     */
    public final Provider<Context> context;
    public final Provider<DaoFactory> daoFactory;
    public final Provider<Preferences> preferences;
    public final Provider<AmplitudeHelper> amplitudeHelper;
    public final Provider<FirebaseHelper> firebaseHelper;
    public final Provider<MailboxController> mailboxController;
    public final Provider<NotificationController> amazonStore;
    public final Provider<RefreshController> refreshController;
    public final Provider<JobManager> jobManager;
    public final Provider<SentryLogger> amazonHttpClient;
    public final Provider<EventBus> eventBus;

    /**
     * Takes providers in the same order the handler's constructor takes its values, which keeps
     * the positional call in get() easy to check against this list.
     */
    public AmazonLoginJobFactory(Provider<Context> context, Provider<DaoFactory> daoFactory, Provider<Preferences> preferences, Provider<AmplitudeHelper> amplitudeHelper, Provider<FirebaseHelper> firebaseHelper, Provider<MailboxController> mailboxController, Provider<NotificationController> amazonStore, Provider<RefreshController> refreshController, Provider<JobManager> jobManager, Provider<SentryLogger> amazonHttpClient, Provider<EventBus> eventBus) {
        this.context = context;
        this.daoFactory = daoFactory;
        this.preferences = preferences;
        this.amplitudeHelper = amplitudeHelper;
        this.firebaseHelper = firebaseHelper;
        this.mailboxController = mailboxController;
        this.amazonStore = amazonStore;
        this.refreshController = refreshController;
        this.jobManager = jobManager;
        this.amazonHttpClient = amazonHttpClient;
        this.eventBus = eventBus;
    }

    @Override
    public Object get() {
        // Arguments are positional, so this order must match AmazonLinkHandler's constructor
        // parameters; reordering fields or parameters here without changing that constructor would
        // pass values to the wrong slots.
        return new AmazonLinkHandler(context.get(), daoFactory.get(), preferences.get(), amplitudeHelper.get(), firebaseHelper.get(), mailboxController.get(), amazonStore.get(), refreshController.get(), jobManager.get(), amazonHttpClient.get(), eventBus.get());
    }
}
