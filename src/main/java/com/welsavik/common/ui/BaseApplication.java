/*
 * Abstract application base. On start it clears web cookies in a background task, logs the package
 * and version info, records whether the device counts as a tablet and whether the screen is on,
 * and registers for screen on and off broadcasts. When the screen turns off, the session ends: the
 * static SESSION_START_TIME is reset to zero and the onSessionEnded hook runs. Subclasses supply
 * the debug-mode, client-id and store-build answers. The static flags are shared process-wide and
 * are written both from the background task and from the receiver.
 */
package com.welsavik.common.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDexApplication;

import timber.log.Timber;

public abstract class BaseApplication extends MultiDexApplication {

    private static String TAG = "BaseApplication";

    /**
     * Only init() and ScreenReceiver write this flag. It stays false until one of them sees the
     * screen on.
     */
    public static boolean IS_SCREEN_ON = false;
    public static boolean IS_TABLET = false;

    private void checkScreenSize() {
        try {
            Configuration config = getResources().getConfiguration();

            // A smallest width of 600dp or more counts as a tablet. For example, 600 gives true
            // and 599 gives false. Any failure reading the configuration leaves the flag
            // unchanged.
            if (config.smallestScreenWidthDp >= 600) {
                IS_TABLET = true;
            } else {
                IS_TABLET = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // This loads and initializes the AsyncTask class on the thread running onCreate before
            // init() creates the first task. A missing class is only printed, and startup goes on.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        init();
    }

    private void init() {
        // All startup work runs in doInBackground. The three null arguments passed to execute are
        // ignored.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    CookieSyncManager.createInstance(BaseApplication.this);
                    // Failures in cookie setup are swallowed, so the version logging and screen
                    // tracking below still run.
                    CookieManager.getInstance().removeAllCookie();
                } catch (Exception e) {
                }

                Timber.tag(TAG).v(
                        String.valueOf("package name:").concat(
                                getPackageName()).concat(
                                ", version code:").concat(
                                String.valueOf(getAppVersionCodeOnDevice()))
                                .concat(", version name:").concat(getAppVersionNameOnDevice())
                                .concat(", isDebugMode()").concat(
                                String.valueOf(isDebugMode())));

                checkScreenSize();
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

                // The flag is only raised here, never cleared. If the screen is off at start, the
                // receiver must later set it.
                if (powerManager.isScreenOn()) {
                    IS_SCREEN_ON = true;
                }

                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                // Broadcasts registered without a handler are delivered on the main thread, even
                // though registration happens in the background task.
                registerReceiver(new ScreenReceiver(), filter);

                return null;
            }
        }
                .execute((Void) null, (Void) null,
                        (Void) null);
    }

    public abstract boolean isDebugMode();

    public abstract String getClientId();

    public abstract boolean isPlayStoreBuild();

    public static long SESSION_START_TIME = 0;

    public void endSession(String foregroundActivity) {
        // A start time of zero means no session is running, so repeated screen-off events call
        // onSessionEnded at most once until a new start time is set.
        if (SESSION_START_TIME != 0) {
            SESSION_START_TIME = 0;

            onSessionEnded();


        }
    }

    public boolean isSessionEnded() {
        return SESSION_START_TIME == 0;
    }

    /**
     * This is an empty hook that subclasses can override. It runs right after SESSION_START_TIME
     * is reset.
     */
    public void onSessionEnded() {

    }

    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                IS_SCREEN_ON = false;

                // The flag is cleared before the session ends. The top activity name passed on is
                // empty if it can't be read.
                endSession(getTopActivityStackName());
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                IS_SCREEN_ON = true;
            }
        }
    }

    public String getApplicationName() {
        PackageManager packageManager = this.getPackageManager();
        return (String) packageManager.getApplicationLabel(this.getApplicationInfo());
    }

    public static String REPORT_EVENT_ON_LOGIN_ACCOUNT_TYPE = "";

    public int getAppVersionCodeOnDevice() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }

        // 999999 is returned when the package info can't be read.
        return packageInfo != null ? packageInfo.versionCode : 999999;
    }

    public String getAppVersionNameOnDevice() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            Timber.tag(TAG).e(e.getMessage());
        }

        // An empty string stands for either missing package info or a missing version name.
        return packageInfo != null
                && packageInfo.versionName != null ? packageInfo.versionName : "";
    }

    public String getTopActivityStackName() {
        String topActivityStackName = "";
        // Any exception, such as an empty task list or a refused service call, leaves the name as
        // an empty string.
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // class of the top stack activity
            topActivityStackName = am.getRunningTasks(1).get(0).topActivity.getShortClassName();
        } catch (Exception e) {
        }
        return topActivityStackName;
    }
}
