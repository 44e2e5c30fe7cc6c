package com.welsavik.network.job;

import android.util.Log;

import com.birbit.android.jobqueue.log.CustomLogger;

import timber.log.Timber;

public class JobLogger {

    private static final String TAG = "Job";

    /**
     * The text goes through String.format, so a literal '%' that is not a valid specifier throws.
     */
    public static void d(String format, Object... args) {
        // This logs at verbose level under the tag "Job".
        Timber.tag(TAG).v(String.format(format, args));
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, String.format(format, args), t);
    }

    private static final CustomLogger instance = new CustomLogger() {
        @Override
        public boolean isDebugEnabled() {
            // Always on, so the job queue builds and sends every debug message.
            return true;
        }

        @Override
        public void d(String text, Object... args) {
            JobLogger.d(text, args);
        }

        @Override
        public void e(Throwable t, String text, Object... args) {
            JobLogger.e(t, text, args);
        }

        @Override
        public void e(String text, Object... args) {
            JobLogger.e(null, text, args);
        }

        @Override
        public void v(String text, Object... args) {

        }
    };

    public static CustomLogger getJobLogger() {
        return instance;
    }
}
