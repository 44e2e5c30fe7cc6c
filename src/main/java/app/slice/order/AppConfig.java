/*
 * Reads settings from the application's manifest meta-data once, in a static initializer, and
 * exposes them as constants: service keys, a database version, and URLs derived from the server
 * host name. The initializer first copies the meta-data values it uses into properties. It then
 * computes a dotted version from the package's version code, and finally reads the properties back
 * into the final fields. It depends on SliceApplication.instance being set before the class is
 * first touched. getGoogleClientId depends on host, which the initializer fills.
 */
package app.slice.order;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welsavik.SliceApplication;
import com.welsavik.common.utils.Constants;

import java.util.Properties;

public class AppConfig extends Constants {
    public static final String SHIPMENTS = "Shipments";
    public static final String appStoreOrigin;

    public static final String amplitudeApiKey;
    public static final String sentryDsn;
    public static final int databaseVersion;

    public static final String zendeskAppId;
    public static final String zendeskClientId;
    public static final String zendeskAppUrl;

    public static final String host;
    public static final String baseUrl;
    public static final String apiUrl;
    public static final String forgotPasswordUrl;
    public static final String otherImapUrl;
    public static final String tosUrl;
    public static final String privacyUrl;
    public static final String shipperLogoUrl;

    public static final String geoIpService;
    public static final String geoIpServiceApiKey;
    public static final String mapboxAccessToken;

    /**
     * Keeps "2.2" only when package info cannot be read; otherwise the initializer replaces it.
     */
    public static String version = "2.2";

    /**
     * Returns the google client ID in use, based on host name.
     *
     * @return The ID.
     */
    public static String getGoogleClientId() {
        // Matches by prefix, which still works because host carries a trailing slash. An unknown
        // host throws Error, not Exception, so catch blocks for Exception do not stop it.
        if (host.startsWith("www.shop.example")) {
            return "<PRODUCTION_GOOGLE_CLIENT_ID>.apps.googleusercontent.com";
        } else if (host.startsWith("app.dev.shoptest.example")) {
            return "<DEV_GOOGLE_CLIENT_ID>.apps.googleusercontent.com";
        } else if (host.startsWith("staging.shop.example")) {
            return "<STAGING_GOOGLE_CLIENT_ID>.apps.googleusercontent.com";
        } else if (host.startsWith("app.qa.shoptest.example")) {
            return "<QA_GOOGLE_CLIENT_ID>.apps.googleusercontent.com";
        } else {
            throw new Error("no google client id for host" + host);
        }
    }

    /**
     * Declared before the static block so that it already exists when the block fills it, because
     * static initializers run in text order.
     */
    public static Properties properties = new Properties();

    static {
        try {
            ApplicationInfo ai = SliceApplication.instance.getPackageManager()
                    .getApplicationInfo(SliceApplication.instance.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A manifest with no meta-data yields a null bundle. Using an empty bundle instead
            // makes every lookup fall back to its default, which is "" for strings or 1 for the
            // database version.
            if (bundle == null) {
                bundle = new Bundle();
            }
            properties.setProperty("HOST", bundle.getString("com.welsavik.ServerName", ""));
            properties.setProperty("APP_STORE_ORIGIN", bundle.getString("com.welsavik.AppStoreOrigin", ""));
            // Stored as text because Properties holds strings; it is parsed back to an int when
            // databaseVersion is set.
            properties.setProperty("DATABASE_VERSION", bundle.getInt("com.welsavik.DatabaseVersion", 1) + "");
            properties.setProperty("SEGMENT_WRITE_KEY", bundle.getString("SEGMENT_WRITE_KEY", ""));
            properties.setProperty("AMPLITUDE_API_KEY", bundle.getString("AMPLITUDE_API_KEY", ""));
            properties.setProperty("SENTRY_DSN", bundle.getString("SENTRY_DSN", ""));
            properties.setProperty("GOOGLE_ANALYTICS_ID", bundle.getString("com.welsavik.GoogleAnalyticsId", ""));
            properties.setProperty("PLAY_STORE_LINK", bundle.getString("com.welsavik.PlayStoreLink", ""));

            properties.setProperty("ZENDESK_APP_ID", bundle.getString("com.welsavik.ZendeskAppId", ""));
            properties.setProperty("ZENDESK_CLIENT_ID", bundle.getString("com.welsavik.ZendeskClientId", ""));
            properties.setProperty("ZENDESK_APP_URL", bundle.getString("com.welsavik.ZendeskAppUrl", ""));

            properties.setProperty("GEOIP_SERVICE", bundle.getString("com.welsavik.GeoIPService", ""));
            properties.setProperty("GEOIP_SERVICE_API_KEY", bundle.getString("com.welsavik.GeoIPServiceApiKey", ""));
            properties.setProperty("MAPBOX_ACCESS_TOKEN", bundle.getString("com.welsavik.MapboxAccessToken", ""));

        } catch (PackageManager.NameNotFoundException e) {
            System.err.println("Failed to get application meta");
            e.printStackTrace();
        }

        PackageInfo pInfo = null;
        try {
            Context context = SliceApplication.instance.getApplicationContext();
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            // Turns the version code digits into a dotted version, e.g. 123 -> 1.2.3
            version  = "";
            String versionName = pInfo.versionCode + "";
            // Walks the digits from last to first, prefixing each one and adding a dot before
            // every digit except the first. A one-digit code such as 7 stays "7".
            for (int i = versionName.length() -1; i >= 0; i--) {
                version = versionName.charAt(i) + version;
                if (i != 0) {
                    version = "." + version;
                }
            }
        }

        appStoreOrigin = properties.getProperty("APP_STORE_ORIGIN");

        String segmentWriteKey = properties.getProperty("SEGMENT_WRITE_KEY");
        amplitudeApiKey = properties.getProperty("AMPLITUDE_API_KEY");
        sentryDsn = properties.getProperty("SENTRY_DSN");
        databaseVersion = Integer.valueOf(properties.getProperty("DATABASE_VERSION"));

        String playStoreLink = properties.getProperty("PLAY_STORE_LINK");
        zendeskAppUrl = properties.getProperty("ZENDESK_APP_URL");
        zendeskAppId = properties.getProperty("ZENDESK_APP_ID");
        zendeskClientId = properties.getProperty("ZENDESK_CLIENT_ID");

        // The trailing slash lets the paths below be appended directly, so apiUrl ends in api/v1
        // with no slash after it.
        host = properties.getProperty("HOST") + "/";

        baseUrl = "https://"+ host;
        apiUrl = "https://" + host + "api/v1";
        forgotPasswordUrl = baseUrl + "forgotpassword?sliceMobileApp=1";
        otherImapUrl = baseUrl + "other_imap";
        tosUrl= baseUrl +
                "tos?sliceMobileApp=1";
        privacyUrl = baseUrl +
                "privacy?sliceMobileApp=1";
        // %1s is a String.format placeholder that callers fill in.
        shipperLogoUrl = baseUrl + "images/shipper/280px/logo%1s.png";

        geoIpService = properties.getProperty("GEOIP_SERVICE");
        geoIpServiceApiKey = properties.getProperty("GEOIP_SERVICE_API_KEY");
        mapboxAccessToken = properties.getProperty("MAPBOX_ACCESS_TOKEN");
    }

}
