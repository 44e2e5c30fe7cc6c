/*
 * Declares the app-wide services and settings handed out through dependency injection: helpers for
 * outside services, auth and mailbox controllers, the DAO factory, the event bus, identifiers and
 * session actions. AppModule holds one implementation of it, and AppDependenciesFactory returns
 * that implementation.
 */
package app.di;

import android.graphics.drawable.Drawable;

import com.welsavik.database.DaoFactory;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.BranchHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.controller.AbstractAuthController;
import com.welsavik.network.controller.AbstractMailboxController;

import org.greenrobot.eventbus.EventBus;

public interface AppDependencies
{
    AmplitudeHelper getAmplitudeHelper();
    
    String getAppVersion();
    
    AbstractAuthController getAuthController();
    
    BranchHelper getBranchHelper();
    
    DaoFactory getDaoFactory();
    
    Drawable getPlaceholderDrawable();
    
    int getApplicationId();
    
    String getApiBaseUrl();
    
    EventBus getEventBus();
    
    FirebaseHelper getFirebaseHelper();
    
    AbstractMailboxController getMailboxController();
    
    String getGoogleClientId();
    
    String getAppKey();
    
    String getUserId();
    
    boolean isDebug();
    
    boolean isLoggedIn();
    
    void logout();
    
    void reset();
}
