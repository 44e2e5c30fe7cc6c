package com.welsavik.common.utils;

import android.util.Log;

import timber.log.Timber;

/**
 * Timber tree to use for store releases. We strip verbose and debug logs.
 */
public class StoreReleaseTree extends Timber.Tree {

  @Override public void log(int priority, String tag, String message, Throwable t) {
    if (priority == Log.VERBOSE || priority == Log.DEBUG) {
      return;
    }

    Log.println(priority, tag, message);
  }
}
