package com.welsavik.common.utils;

import android.util.Log;

import timber.log.Timber;

/**
 * Release timber tree to use for non store releases. We just strip the verbose logs.
 */
public class NonStoreReleaseTree extends Timber.Tree {

  @Override public void log(int priority, String tag, String message, Throwable t) {
    // Don't show verbose logs.
    if (priority == Log.VERBOSE) {
      return;
    }

    Log.println(priority, tag, message);
  }
}
