package com.welsavik.common.utils;

import android.util.Log;

import m.a.a;

/**
 * Timber tree to use for store releases. We strip verbose and debug logs.
 */
public class StoreReleaseTree extends a.c_2 {

  @Override public void log(int priority, String tag, String message, Throwable t) {
    if (priority == Log.VERBOSE || priority == Log.DEBUG) {
      return;
    }

    Log.println(priority, tag, message);
  }
}
