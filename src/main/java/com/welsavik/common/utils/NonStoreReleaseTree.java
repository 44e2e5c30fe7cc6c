package com.welsavik.common.utils;

import android.util.Log;

import m.a.a;

/**
 * Release timber tree to use for non store releases. We just strip the verbose logs.
 */
public class NonStoreReleaseTree extends a.c_2 {

  @Override public void log(int priority, String tag, String message, Throwable t) {
    // Don't show verbose logs.
    if (priority == Log.VERBOSE) {
      return;
    }

    Log.println(priority, tag, message);
  }
}
