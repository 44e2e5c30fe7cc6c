/*
 * Shows, dismisses and queries dialog fragments keyed by DialogType, using each type's enum name
 * as the fragment tag so a lookup by type finds the instance shown earlier. showDialogFragment
 * creates a new fragment for the type and shows it with the caller's Bundle as arguments; those
 * fragments read the Bundle without a null check. Dismissal is deferred on a Handler, and failures
 * in any step are caught and logged or dropped rather than thrown.
 */
package com.welsavik.common.ui.utils;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import timber.log.Timber;

public class DialogFragmentManager {

    private static final String TAG = "DialogFragmentManager";

    public enum DialogType {
        ALERT,
        PROGRESS,
        DATE_PICKER
    }

    public static void dismissDialogFragment(final FragmentActivity activity,
                                             final DialogType dialogType) {

        try {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(dialogType.name());

            if( fragment != null ) {
                final DialogFragment df = (DialogFragment)fragment;
                // new Handler() binds to the calling thread's Looper, so this must be called from
                // a thread that has one, normally the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            df.dismiss();
                            // After dismissing, the fragment is also removed in a separate
                            // transaction; an exception here is logged, not thrown.
                            activity.getSupportFragmentManager().beginTransaction().remove(df).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Timber.tag(TAG).e("dismiss dialog, exception " + e);
                        }
                    }
                }, 100);

            }

        } catch (Exception e) {
            // Also catches failures before posting, such as a null activity.
            e.printStackTrace();
        }
    }

    public static boolean isDialogInDisplay(FragmentActivity activity,
                                            DialogType dialogType) {

        // True when a fragment is registered under the type's tag, whether or not it is hidden;
        // isDialogShowing adds the hidden check.
        if( activity != null ) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(dialogType.name());
            if( fragment != null ) {
                return true;
            }
        }

        return false;
    }

    public static boolean isDialogShowing(FragmentActivity activity,
                                          DialogType dialogType) {

        if( activity != null ) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(dialogType.name());
            if( fragment != null && !fragment.isHidden() ) {
                return true;
            }
        }

        return false;
    }

    public static void showDialogFragment(
            FragmentActivity activity,
            DialogType dialogType,
            Bundle arguments) {

        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // fragment open transition
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            DialogFragment fragment = null;
            switch (dialogType) {
                case ALERT:
                    fragment = new AlertDialogFragment();
                    break;
                case DATE_PICKER:
                    fragment = new DatePickerDialogFragment();
                    break;
                case PROGRESS:
                    fragment = new ProgressDialogFragment();
                    break;
            }

            if (fragment != null) {
                fragment.setArguments(arguments);

                // show adds the fragment under the type's name and commits the transaction. The
                // commit may throw IllegalStateException once the activity has saved its state,
                // and that case is dropped.
                fragment.show(transaction, dialogType.name());
            }
        } catch (IllegalStateException e) {
            // ignored
        }
    }
}
