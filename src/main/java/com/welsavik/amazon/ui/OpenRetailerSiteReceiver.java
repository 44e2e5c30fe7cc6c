/*
 * Receives a result through the platform ResultReceiver and, on success, opens the retailer's site
 * in a browser from the presenter's fragment. The Handler passed in picks the thread for
 * onReceiveResult, and each result is logged whatever its code.
 */
package com.welsavik.amazon.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.amazon.link.dialog.AmazonLoginPresenter;

import com.welsavik.common.ui.utils.BaseIntentFactory;

import timber.log.Timber;

// ResultReceiver for 'go to browser' button
public class OpenRetailerSiteReceiver extends ResultReceiver {
  public final AmazonLoginPresenter presenter;

  public OpenRetailerSiteReceiver(AmazonLoginPresenter presenter, Handler handler) {
    super(handler);
    this.presenter = presenter;
  }

  @Override
  public void onReceiveResult(int resultCode, Bundle resultData) {
    Timber.tag("AmazonLoginPresenter").d("showErrorWithBrowserButton();");
    // The isAdded check keeps startActivity from running on a fragment that is no longer attached
    // to an activity, where the platform would throw an IllegalStateException.
    if (resultCode == Activity.RESULT_OK && presenter.view.getFragment().isAdded()) {
      Timber.tag("AmazonLoginPresenter").d("startActivity()");
      presenter.view.getFragment().startActivity(BaseIntentFactory
          .createWebIntent("http://www.amazon.com"));
    }
  }
}
