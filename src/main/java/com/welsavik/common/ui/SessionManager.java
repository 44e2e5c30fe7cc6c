/*
 * Tracks a user session as a start timestamp kept in private SharedPreferences. A nonzero value
 * means a session is running, and zero means none is. Activities must forward their resume, stop
 * and destroy callbacks. Resuming starts a session if none is stored, while stopping or destroying
 * may end it. A screen-off broadcast also ends it. Each start or end writes the preference and
 * then posts a StartedSessionEvent or EndedSessionEvent on the default EventBus.
 */
package com.welsavik.common.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;

import java.util.List;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

public class SessionManager {

    public Context mContext;
    public String mPackageName;
    public String mMainActivityName;
    public boolean mScreenOn;

    public SharedPreferences mPref;

    public static final String TAG = "SessionManager";
    public static final String SESSION_START_TIME = "SESSION_START_TIME";

    public class EndedSessionEvent {
    }

    public class StartedSessionEvent {
    }

    public SessionManager(Context context, String mainActivityName) {
        mContext = context;
        mPackageName = mContext.getPackageName();
        mMainActivityName = mainActivityName;

        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        // mScreenOn keeps its default of false unless the screen is on when the manager is
        // created.
        if (powerManager.isScreenOn()) {
            mScreenOn = true;
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(new ScreenReceiver(), filter);

        // The preference file is named after the package plus the tag, so package a.b uses the
        // file a.b_SessionManager.
        mPref = context.getSharedPreferences(mPackageName + "_" + TAG, Context.MODE_PRIVATE);
    }

    public class ScreenReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mScreenOn = false;

                Timber.tag(TAG).v("screen is off, end session");

                // An end is sent on every screen-off broadcast, even if no session is running.
                endSession();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                mScreenOn = true;
            }
        }
    }

    public boolean isApplicationBroughtToBackground() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
        try {
            runningTaskInfos = activityManager.getRunningTasks(1);
        } catch (java.lang.SecurityException e) {
            Timber.tag(TAG).e("Missing required permission: \"android.permission.GET_TASKS\".");
            // Without the GET_TASKS permission, the app is treated as still in the foreground, so
            // only the screen check in onActivityStopped can end the session.
            return false;
        }

        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;

            Timber.tag(TAG).v("isApplicationBroughtToBackground: topActivity.topActivity.getPackageName() "
                    + topActivity.getPackageName()
                    + "/"
                    + mPackageName);

            // The app counts as in the background only when the top task's activity belongs to
            // another package. A null or empty task list gives false.
            if (!topActivity.getPackageName().equals(mPackageName)) {
                return true;
            }
        }

        return false;
    }

    private void startSession() {
        mPref.edit()
                .putLong(SESSION_START_TIME, System.currentTimeMillis())
                .commit();

        EventBus.getDefault().post(new StartedSessionEvent());
    }

    private void endSession() {
        mPref.edit()
                .putLong(SESSION_START_TIME, 0)
                .commit();

        EventBus.getDefault().post(new EndedSessionEvent());
    }

    public void onActivityStopped() {
        // The background check comes first. The screen flag only decides the case where the app is
        // still on top but the screen is off.
        if (isApplicationBroughtToBackground()) {
            Timber.tag(TAG).v("app is brought to bg, end session");

            endSession();
        } else if (!mScreenOn) {
            Timber.tag(TAG).v("activity stopped when screen is not on, end session");

            endSession();
        }
    }

    private boolean isLastActivity() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to ten tasks are fetched, but only the first is examined.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(10);

        if (taskInfos.size() > 0) {
            // The check is true only when the top task holds exactly one activity and its class
            // name contains the main activity name as a substring.
            return taskInfos.get(0).numActivities == 1
                    && taskInfos.get(0).topActivity.getClassName()
                    .contains(mMainActivityName);
        } else {
            return false;
        }

    }

    public void onActivityDestroyed(boolean finishing, String activityName) {
        // All three conditions must hold: the activity is finishing, its name matches the main
        // activity, and it is alone in the top task.
        if (finishing && isMainActivity(activityName) && isLastActivity()) {
            Timber.tag(TAG).v("main activity destroyed, end session");

            endSession();
        }
    }

    private boolean isMainActivity(String activityName) {
        return activityName != null && activityName.contains(mMainActivityName);
    }

    public void onActivityResumed() {
        long sessionStartTime = mPref.getLong(SESSION_START_TIME, 0);

        // Resumes during a running session keep the stored start time. Only a zero value, whether
        // missing or reset, starts a new one.
        if (sessionStartTime == 0) {
            Timber.tag(TAG).v("start session");

            startSession();
        }
    }
}
