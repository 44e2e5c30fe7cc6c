/*
 * Static helpers for Android screens: fragment lookup and replacement with argument merging,
 * turning an Intent into fragment arguments, checks on the running task, window and toolbar setup,
 * transitions, and showing an error through DialogFragmentManager. The methods keep no state of
 * their own; each acts only on the activity, view or window passed in. replaceFragment builds on
 * findFragmentOrCreateNewOne and setFragmentArgument, and showError fills the argument keys that
 * AlertDialogFragment reads.
 */
package com.welsavik.common.ui.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.SharedElementCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welsavik.common.R;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ActivityHelper {

    private static final String TAG = "ActivityHelper";

    public static Fragment findFragmentOrCreateNewOne(
            FragmentActivity activity,
            String tag,
            String fragmentClassName) {

        // A fragment already registered under the tag is reused along with its state. Otherwise a
        // new instance is created by class name through reflection and is not yet added to any
        // manager.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, fragmentClassName);
        }

        return fragment;
    }

    public static int getStatusBarColor(AppCompatActivity activity) {

        return activity.getWindow().getStatusBarColor();
    }

    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        // A null intent yields an empty Bundle rather than null.
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // Extras are copied after the Uri, so an extra keyed "_uri" replaces the intent's
            // data.
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    public static boolean isApplicationBroughtToBackground(Application application) {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only the first task is read; the app counts as backgrounded when that task's top
            // activity belongs to another package.
            List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty()) {
                return false;
            } else {
                RunningTaskInfo topActivity = tasks.get(0);
                if (!topActivity.topActivity.getPackageName().equals(application.getPackageName())) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (SecurityException e) {
            // Without the permission the method answers false, as if the app were in the
            // foreground.
            Timber.tag(TAG).e("Missing required permission: \"android.permission.GET_TASKS\".");
            return false;
        }
    }

    public static boolean isCurrentActivityHomeActivity(AppCompatActivity appCompatActivity, String className) {
        ComponentName componentInfo = appCompatActivity.getComponentName();
        String shortClassName = componentInfo.getShortClassName();
        // This is a substring test: className "Home" matches a short name such as ".HomeActivity"
        // and also ".HomeSettingsActivity".
        if (shortClassName != null
                && shortClassName.contains(className)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLastActivity(AppCompatActivity appCompatActivity) {
        ActivityManager mngr = (ActivityManager) appCompatActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 10 tasks are requested, but only the first is examined; it must hold exactly one
        // activity, and its class must be this activity's class.
        List<RunningTaskInfo> taskList = mngr.getRunningTasks(10);
        if (taskList.size() > 0 && taskList.get(0).numActivities == 1 &&
                taskList.get(0).topActivity.getClassName().equals(appCompatActivity.getClass().getName())) {
            return true;
        }
        return false;
    }

    public static void replaceFragment(
            FragmentActivity activity,
            String tag,
            String fragmentClassName,
            int fragmentContainerId,
            Bundle arguments,
            boolean doSlideAnimation) {

        // A reused fragment keeps its old arguments, and setFragmentArgument merges the new keys
        // into them.
        Fragment fragment = findFragmentOrCreateNewOne(activity, tag, fragmentClassName);
        if (fragment != null) {
            if (arguments != null) {
                setFragmentArgument(fragment, arguments);
            }
            // Both branches replace the container's content and push the transaction onto the back
            // stack under the tag; they differ only in the slide-in and slide-out animations.
            if (doSlideAnimation) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                transaction.replace(fragmentContainerId, fragment, tag);
                transaction.addToBackStack(tag);
                transaction.commit();
            } else {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(fragmentContainerId, fragment, tag);
                transaction.addToBackStack(tag);
                transaction.commit();
            }
        }
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public static void setCircularOutline(View button, final int diameter) {
        // The oval is fixed at diameter pixels from the top-left corner and does not follow the
        // view's size.
        button.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, diameter, diameter);
            }
        });
    }

    public static void setEnterTransition(AppCompatActivity appCompatActivity) {
        Transition transition = new Fade();

        // The fade lasts 600 ms; setExitTransition leaves its Fade at the default duration.
        int sharedElementEnterTransitionDuration = 600;
        transition.setDuration(sharedElementEnterTransitionDuration);
        appCompatActivity.getWindow().setEnterTransition(transition);
    }

    public static void setExitTransition(AppCompatActivity appCompatActivity) {
        Transition fade = new Fade();
        appCompatActivity.getWindow().setExitTransition(fade);
    }

    public static void setFragmentArgument(
            Fragment fragment,
            Bundle arguments) {

        // With no arguments yet, the Bundle is attached as is. Otherwise its entries are copied in
        // and overwrite keys that already exist. A null Bundle changes nothing.
        if (arguments != null) {
            if (fragment.getArguments() == null) {
                fragment.setArguments(arguments);
            } else {
                fragment.getArguments().putAll(arguments);
            }
        }
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(AppCompatActivity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public static void setTransitionGroup(ViewGroup view, boolean transitionGroup) {

        view.setTransitionGroup(transitionGroup);
    }

    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }

    public static void setViewElevation(View view, float elevationDp) {
        view.setElevation(elevationDp);
    }

    public static void setWindowElevation(Window window, float elevationDp) {
        // Window.setElevation exists from API 22; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= 22) { // Build.VERSION_CODES.LOLLIPOP_MR1
            window.setElevation(elevationDp);
        }
    }

    public static void setupToolbarUpButton(final AppCompatActivity activity, int toolbarId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        if (toolbar != null) {
            // The up arrow runs the same path as the system back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                }
            });
            toolbar.setNavigationIcon(R.drawable.ic_up_caret);
        }
    }

    public static void showError(final AppCompatActivity activity,
                                 final String error, final ResultReceiver receiver) {

        // Posting to the UI thread lets callers report errors from background threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the positive-button key is filled, so the alert has a single OK button; the
                // receiver is handed to that button's listener.
                Bundle arguments = new Bundle();
                arguments.putString("key_title", "Error");
                arguments.putString("key_message", error);
                arguments.putString("key_button_message_positive", "OK");
                arguments.putParcelable("key_result_receiver", receiver);

                DialogFragmentManager.showDialogFragment(activity, DialogFragmentManager.DialogType.ALERT, arguments);
            }
        });
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public static void startActivityWithTransition(
            final AppCompatActivity activity,
            Intent intent,
            final View clickedView,
            final String sharedElementName) {

        ActivityOptions activityOptions = null;
        // Scene-transition options are built only when both a view and a non-empty name are given;
        // otherwise the activity starts with a null options Bundle.
        if (clickedView != null && !TextUtils.isEmpty(sharedElementName)) {
            activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    clickedView,
                    sharedElementName);
        }

        // The exit callback adds the clicked view under the shared name to whatever mapping the
        // default step produced, and it stays registered on the activity for later exits.
        activity.setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);

                sharedElements.put(sharedElementName, clickedView);
            }
        });
        activity.startActivity(intent, activityOptions != null ? activityOptions.toBundle() : null);
    }

    public static void trySetActionBar(AppCompatActivity activity, int toolbarId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        // A missing toolbar is ignored. When present, it becomes the support action bar and shows
        // the drawer icon, not the up caret used by setupToolbarUpButton.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
        }
    }
}
