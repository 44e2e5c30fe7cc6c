/*
 * Declares the app-wide singleton graph: getters for shared services, network controllers, the
 * database and the image loader, plus members-injection methods that fill fields of objects
 * created outside the graph. It extends JobComponent, so its contract also includes whatever that
 * interface declares. ActivityComponentImpl reads these getters and wraps most results in
 * Objects.requireNonNull, so a null from them makes activity or fragment injection fail with
 * NullPointerException.
 */
package app.di3;

import android.content.Context;

import app.amazon.link.AmazonLinkHandler;
import app.amazon.login.WebAuthListener;
import app.crashreport.SentryLogger;
import app.crashreport.ZendeskHelper;
import app.db.SliceDatabaseHelper;

import com.birbit.android.jobqueue.JobManager;
import com.welsavik.SliceAppConfig;
import com.welsavik.SliceApplication;
import com.welsavik.amazon.ScraperServiceFactory;
import com.welsavik.amazon.WebPageUploaderJobService;
import com.welsavik.common.ui.SessionManager;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.BranchHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.controller.ApplicationController;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.EmailController;
import com.welsavik.network.controller.GlobalPriceDropController;
import com.welsavik.network.controller.ImageSearchController;
import com.welsavik.network.controller.ItemController;
import com.welsavik.network.controller.MailboxController;
import com.welsavik.network.controller.OrderController;
import com.welsavik.network.controller.RefreshController;
import com.welsavik.network.controller.ShipmentController;
import com.welsavik.network.controller.UserController;
import com.welsavik.network.controller.WebPageController;
import com.welsavik.network.di.component.JobComponent;
import com.welsavik.notification.SliceMessagingService;
import com.welsavik.utils.Preferences;
import com.squareup.picasso.Picasso;

import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

@Singleton
public interface AppComponent extends JobComponent{

    Context getContext();
    Preferences getPreferences();
    EventBus getEventBus();
    SentryLogger getSentryLogger();
    ZendeskHelper getZendeskHelper();
    SliceApplication getApplication();
    FirebaseHelper getFirebaseHelper();
    BranchHelper getBranchHelper();
    AmplitudeHelper getAmplitudeHelper();
    SliceAppConfig getAppConfig();

    /**
     * Members-injection: fills the given service's injectable fields in place and returns nothing.
     */
    void injectMessagingService(SliceMessagingService target);

    ScraperServiceFactory getScraperServiceFactory();
    WebAuthListener getWebAuthListener();
    AmazonLinkHandler getAmazonLinkHandler();
    SessionManager getSessionManager();

    JobManager getJobManager();
    /**
     * Same for the upload job service, which Android instantiates itself, so its fields can only
     * be filled after creation.
     */
    void injectWebPageUploadJob(WebPageUploaderJobService webPageUploaderJobService);

    ApiServiceFactory getApiServiceFactory();
    UserController getUserController();
    ItemController getItemController();
    ApplicationController getApplicationController();
    WebPageController getWebPageController();
    ImageSearchController getImageSearchController();
    EmailController getEmailController();
    ShipmentController getShipmentController();
    RefreshController getRefreshController();
    MailboxController getMailboxController();
    OrderController getOrderController();
    GlobalPriceDropController getGlobalPriceDropController();
    AuthController getAuthController();

    /**
     * Fills fields of a SliceDB passed in, separate from getDatabase, which supplies one from the
     * graph.
     */
    void injectDatabase(SliceDB target);
    SliceDB getDatabase();

    Picasso getPicasso();

    /**
     * Fills the injectable fields of an existing database helper in place.
     */
    void injectTarget(SliceDatabaseHelper target);
}
