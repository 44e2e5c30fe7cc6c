/*
 * Shows a date picker set up from the argument Bundle and reports the chosen date as a
 * DatePickerDialogEvent on the default EventBus. Request code, message, title and start date are
 * each optional and fall back to 0, none, none and the current date; the Bundle itself must be
 * non-null. The request code travels in the event so subscribers can match replies to requests.
 */
package com.welsavik.common.ui.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class DatePickerDialogFragment extends DialogFragment {

    public static class DatePickerDialogEvent {
        public int year;
        public int monthOfYear;
        public int dayOfMonth;
        public int requestCode;

        public DatePickerDialogEvent(int year, int monthOfYear, int dayOfMonth, int requestCode) {
            this.year = year;
            this.monthOfYear = monthOfYear;
            this.dayOfMonth = dayOfMonth;
            this.requestCode = requestCode;
        }

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public int getMonthOfYear() {
            return monthOfYear;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getYear() {
            return year;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle fragmentArguments = getArguments();

        // Declared final so the listener below can capture it.
        final int requestCode;
        if (fragmentArguments.containsKey("key_request_code")) {
            requestCode = fragmentArguments.getInt("key_request_code");
        } else {
            requestCode = 0;
        }

        String message = null;
        if (fragmentArguments.containsKey("key_message")) {
            message = fragmentArguments.getString("key_message");
        }

        String title = null;
        if (fragmentArguments.containsKey("key_title")) {
            title = fragmentArguments.getString("key_title");
        }

        Calendar calendar = null;
        if (fragmentArguments.containsKey("key_calendar")) {
            // The start date arrives as a serialized Calendar; a stored null also leads to the
            // current date.
            calendar = (Calendar) fragmentArguments.getSerializable("key_calendar");
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Events are posted only while the picker view is shown at callback time.
                if (view.isShown()) {
                    // monthOfYear follows Calendar's zero-based months, with 0 meaning January.
                    EventBus.getDefault().post(new DatePickerDialogEvent(year, monthOfYear, dayOfMonth, requestCode));
                }
            }
        };
        // Calendar.DATE is the day of month, matching the picker's dayOfMonth argument.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        // Message and title are set only when provided; otherwise the dialog keeps its own
        // defaults.
        if( message != null ) {
            dialog.setMessage(message);
        }

        if( title != null ) {
            dialog.setTitle(title);
        }

        return dialog;
    }
}
