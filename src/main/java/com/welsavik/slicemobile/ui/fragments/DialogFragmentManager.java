/*
 * Shows dialog and content fragments on a FragmentActivity through its support FragmentManager.
 * showDialog maps a SliceDialogFragment value to an AlertDialogFragment or ProgressDialogFragment,
 * hands it the argument Bundle and the listeners, and tags it with the enum name. showErrorDialog
 * fills the Bundle keys that AlertDialogFragment reads.
 */
package com.welsavik.slicemobile.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.welsavik.R;

public class DialogFragmentManager {
    public enum SliceDialogFragment {
        ALERT,
        PROGRESS
    }

    public static void showDialog(
        final FragmentActivity activity,
        final DialogFragmentManager.SliceDialogFragment dialogFragmentType,
        final Bundle arguments,
        DialogInterface.OnClickListener listener) {
        // Single-listener form: the negative listener is null.
        showDialog(activity, dialogFragmentType, arguments, listener, null);
    }

    public static void showDialog(
        final FragmentActivity activity,
        final DialogFragmentManager.SliceDialogFragment dialogFragmentType,
        final Bundle arguments,
        DialogInterface.OnClickListener positiveListener,
        DialogInterface.OnClickListener negativeListener) {
        // The try covers every fragment call, so the caller gets no sign when one of them throws
        // IllegalStateException.
        try {
            android.support.v4.app.FragmentManager fm = activity.g();
            FragmentTransaction ft = fm.a();
            ft.g();
            DialogFragment dialog = null;
            switch (dialogFragmentType) {
                case ALERT: {
                    dialog = new AlertDialogFragment(positiveListener, negativeListener);
                    break;
                } case PROGRESS: {
                    // ProgressDialogFragment takes only the positive listener, so the negative one
                    // is dropped for this type.
                    dialog = new ProgressDialogFragment(positiveListener);
                    break;
                }
            }

            if (dialog != null) {
                dialog.e(arguments);
                // The tag is the enum constant's name, for example "ALERT" or "PROGRESS".
                dialog.a(ft, dialogFragmentType.name());
            }
        } catch (IllegalStateException ex) {
            // Ignored; the dialog is simply not shown.
        }
    }

    public enum SliceFragment {
        LOGINPROGRESS;

    }

    /**
     * ft.h() is reached only when backStack is true; LOGINPROGRESS is the only case, and it passes
     * a new LoginProgressFragment holding the arguments to ft.b along with containerId.
     */
    private static void showFragment(final FragmentActivity activity,
            final DialogFragmentManager.SliceFragment fragmentType,
            int containerId,
            final Bundle arguments,
            boolean backStack) {

        android.support.v4.app.FragmentManager fm = activity.g();
        FragmentTransaction ft = fm.a();
        ft.g();
        if (backStack) {
            ft.h();
        }
        Fragment newFragment = null;
        switch (fragmentType) {
	        case LOGINPROGRESS:
	            newFragment = new LoginProgressFragment();
	            newFragment.e(arguments);
	            ft.b(containerId, newFragment);
	            break;
        }
        ft.k();
    }

    /**
     * Shows a dialog with one OK button.
     * @param description
     *            message to show, or null for a generic error
     * @param activity
     *            owner activity
     */
    public static void showErrorDialog(
            final String description,
            final FragmentActivity activity) {
        // A null description is shown as the R.string.error_unexpected text, but
        // ErrorDialogClickListener still gets the original description, which may be null.
        int value = android.R.string.ok;
        String error = description;
        Bundle args = new Bundle();

        if (error == null) {
            error = activity.getString(R.string.error_unexpected);
        }
        
        // These keys match what AlertDialogFragment reads; no negative label is set, so the dialog
        // has a single OK button.
        args.putString("key_title", activity.getString(R.string.error_title));
        args.putString("key_message", error);
        args.putString("key_button_message", activity.getString(value));

        showDialog(
                activity,
                SliceDialogFragment.ALERT,
                args,
                new ErrorDialogClickListener(activity, description));
    }

}
