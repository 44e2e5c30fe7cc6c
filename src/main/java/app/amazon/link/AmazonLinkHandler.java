package app.amazon.link;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.amazon.login.CookieStore;
import app.amazon.login.WebAuthListener;
import app.crashreport.SentryLogger;
import app.notification.NotificationController;
import app.slice.order.AppConfig;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.amazon.ui.ChangedAmazonLoginEvent;
import com.welsavik.common.model.LinkedAccount;
import com.welsavik.common.model.User;
import com.welsavik.database.DaoFactory;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.controller.MailboxController;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.job.amazon.CredentialUploader;
import com.welsavik.network.job.amazon.UploadCredentialsJob;
import com.welsavik.utils.Preferences;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * State of the retailer session: whether an account is linked, whether the last sign-in of the
 * scraper worked, and the cookies of that session. Screens that show orders hear about changes
 * through ChangedAmazonLoginEvent.
 */
public class AmazonLinkHandler implements WebAuthListener {
    public final Context context;
    public final DaoFactory daoFactory;
    public final Preferences preferences;
    public final AmplitudeHelper amplitudeHelper;
    public final FirebaseHelper firebaseHelper;
    public final MailboxController mailboxController;
    public final NotificationController notificationController;
    public final RefreshController refreshController;
    public final JobManager jobManager;
    public final SentryLogger sentryLogger;
    public final EventBus eventBus;

    /** The own API's base address; set by the component when it hands out this handler. */
    public String apiEndPoint;

    public AmazonLinkHandler(Context context, DaoFactory daoFactory, Preferences preferences,
            AmplitudeHelper amplitudeHelper, FirebaseHelper firebaseHelper, MailboxController mailboxController,
            NotificationController notificationController, RefreshController refreshController, JobManager jobManager,
            SentryLogger sentryLogger, EventBus eventBus) {
        this.context = context;
        this.daoFactory = daoFactory;
        this.preferences = preferences;
        this.amplitudeHelper = amplitudeHelper;
        this.firebaseHelper = firebaseHelper;
        this.mailboxController = mailboxController;
        this.notificationController = notificationController;
        this.refreshController = refreshController;
        this.jobManager = jobManager;
        this.sentryLogger = sentryLogger;
        this.eventBus = eventBus;
    }

    /**
     * An account was linked (or unlinked) from the screen named by source. A linked account's
     * credentials go to the element storage (UploadCredentialsJob), as settings' delete does.
     */
    public void setLinked(boolean linked, String source, boolean notify) {
        Timber.tag("AmazonLinkHandler").v("setLinked " + linked + ", source " + source);
        preferences.setLinkedAmazonStatus(linked ? "linked" : "");
        AmplitudeHelper.EventProperties properties = new AmplitudeHelper.EventProperties();
        properties.set("Source", source);
        amplitudeHelper.trackEventWithProperties(linked ? "Amazon Account Linked" : "Amazon Account Unlinked",
                properties);
        if (notify) {
            eventBus.post(new ChangedAmazonLoginEvent(linked));
        }
        User user = daoFactory.getUserDao().getUser();
        LinkedAccount account = linked && user != null ? daoFactory.getLinkedAccountDao().getAmazonAccount(user.getId()) : null;
        if (account != null) {
            jobManager.addJobInBackground(new UploadCredentialsJob.Builder().setLogin(account.getLogin())
                    .setPassword(account.getPassword()).setStatus(CredentialUploader.STATUS_OK)
                    .setSetUserId(user.getId()).setHostName(AppConfig.host).build());
        }
    }

    /**
     * The outcome of a sign-in made by source (the scraper signs in before every run).
     */
    public void updateSession(boolean valid, String source, boolean notify) {
        Timber.tag("AmazonLinkHandler").v("updateSession " + valid + ", source " + source);
        preferences.setLinkedAmazonStatus(valid ? "linked" : "invalid");
        if (valid) {
            preferences.setLastAmazonScrapingTime(System.currentTimeMillis());
        }
        if (notify) {
            eventBus.post(new ChangedAmazonLoginEvent(valid));
        }
    }

    /**
     * The stored account can no longer sign in.
     */
    public void endSession() {
        Timber.tag("AmazonLinkHandler").v("endSession");
        preferences.setLinkedAmazonStatus("invalid");
        eventBus.post(new ChangedAmazonLoginEvent(false));
    }

    /**
     * Drops the session cookies, so the next sign-in starts fresh.
     */
    public void clear() {
        CookieStore.getInstance().clear();
    }

    public boolean isDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onPageLoaded(boolean success, String url, boolean isReloading) {
        sentryLogger.recordBreadcrumb("page loaded " + success + (isReloading ? " (reload) " : " ") + url);
    }

    @Override
    public void onLoginFinished() {
        sentryLogger.recordBreadcrumb("login finished");
    }

    @Override
    public void onCredentialsSubmitted(String captchaImageUrl, String captchaInput, String otpInput, String errorMsg) {
        sentryLogger.recordBreadcrumb("credentials submitted, captcha " + !TextUtils.isEmpty(captchaImageUrl)
                + ", code " + !TextUtils.isEmpty(otpInput) + ", error " + errorMsg);
    }

    @Override
    public void onLoginStarted() {
        sentryLogger.recordBreadcrumb("login started");
    }

    /**
     * The user agent of the app's web views, as kept in the preferences; the system one until then.
     */
    @Override
    public String getUserAgent() {
        String userAgent = preferences.getUserAgent();
        return TextUtils.isEmpty(userAgent) ? System.getProperty("http.agent") : userAgent;
    }

    @Override
    public boolean isLoggedIn() {
        return "linked".equals(preferences.getLinkedAmazonStatus());
    }

    @Override
    public void onErrorReceived(String url, String failingUrl, boolean isCaptchaPage, String captchaUrl) {
        sentryLogger.recordBreadcrumb("error page " + failingUrl + (isCaptchaPage ? ", captcha " + captchaUrl : ""));
    }
}
