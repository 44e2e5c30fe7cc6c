/*
 * Shows a ReceiptFragment in the same simple-pane layout as the shipment editor. The current theme
 * decides whether it floats. In onCreate it copies dependencies from the activity component into
 * the fields it inherits, throwing NullPointerException with a fixed message if any getter returns
 * null.
 */
package com.welsavik.ui.details;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import app.di3.ActivityComponentImpl;
import app.crashreport.ZendeskHelper;

import com.welsavik.R;
import com.welsavik.SliceAppConfig;
import com.welsavik.database.SliceDB;
import com.welsavik.external.AmplitudeHelper;
import com.welsavik.external.FirebaseHelper;
import com.welsavik.network.ApiServiceFactory;
import com.welsavik.network.controller.AuthController;
import com.welsavik.network.controller.UserController;
import com.welsavik.ui.common.FloatingWindowActivity;
import com.welsavik.utils.Preferences;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class PopupReceiptActivity extends FloatingWindowActivity  {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_simplepane2;
    }

    @Override
    public Fragment createFragment() {
        return new ReceiptFragment();
    }

    @Override
    public boolean isFloatingWindow() {
        // Resolves the isFloatingWindow theme attribute with reference resolution on, so an
        // attribute that points at another resource is followed.
        Resources.Theme theme = getTheme();
        TypedValue value = new TypedValue();
        if (theme != null &&
                theme.resolveAttribute(R.attr.isFloatingWindow, value, true)) {
            // A boolean attribute set to true resolves to non-zero data, and false resolves to 0.
            // A missing theme or an unresolved attribute also gives false.
            return value.data != 0;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields below are filled only after super.onCreate returns, so anything the
        // superclass does during onCreate runs before they are set.
        super.onCreate(savedInstanceState);

        // Inject the dependencies provided by the activity's component
        ActivityComponentImpl activityComponent = this.activityComponent;
        EventBus bus = activityComponent.appComponent.getEventBus();
        Objects.requireNonNull(bus, "Cannot return null from a non-@Nullable component method");
        eventBus = bus;
        AmplitudeHelper helper = activityComponent.appComponent.getAmplitudeHelper();
        Objects.requireNonNull(helper, "Cannot return null from a non-@Nullable component method");
        amplitudeHelper = helper;
        ZendeskHelper zendesk = activityComponent.appComponent.getZendeskHelper();
        Objects.requireNonNull(zendesk, "Cannot return null from a non-@Nullable component method");
        zendeskHelper = zendesk;
        FirebaseHelper firebase = activityComponent.appComponent.getFirebaseHelper();
        Objects.requireNonNull(firebase, "Cannot return null from a non-@Nullable component method");
        firebaseHelper = firebase;
        // The job manager, Picasso and the order controller are only checked for null and are not
        // stored.
        Objects.requireNonNull(activityComponent.appComponent.getJobManager(), "Cannot return null from a non-@Nullable component method");
        SliceAppConfig config = activityComponent.appComponent.getAppConfig();
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable component method");
        appConfig = config;
        SliceDB db = activityComponent.appComponent.getDatabase();
        Objects.requireNonNull(db, "Cannot return null from a non-@Nullable component method");
        database = db;
        Objects.requireNonNull(activityComponent.appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method");
        Preferences prefs = activityComponent.appComponent.getPreferences();
        Objects.requireNonNull(prefs, "Cannot return null from a non-@Nullable component method");
        preferences = prefs;
        AuthController auth = activityComponent.appComponent.getAuthController();
        Objects.requireNonNull(auth, "Cannot return null from a non-@Nullable component method");
        authController = auth;
        UserController user = activityComponent.appComponent.getUserController();
        Objects.requireNonNull(user, "Cannot return null from a non-@Nullable component method");
        userController = user;
        Objects.requireNonNull(activityComponent.appComponent.getOrderController(), "Cannot return null from a non-@Nullable component method");
        // The API service factory is the last dependency stored, after the auth and user
        // controllers.
        ApiServiceFactory factory = activityComponent.appComponent.getApiServiceFactory();
        Objects.requireNonNull(factory, "Cannot return null from a non-@Nullable component method");
        apiServiceFactory = factory;

        // The check runs only on first creation and is skipped when the activity is restored from
        // saved state.
        if (savedInstanceState == null) {
            // Only checks that the analytics helper was injected
            Objects.requireNonNull(amplitudeHelper);
        }
    }
}
