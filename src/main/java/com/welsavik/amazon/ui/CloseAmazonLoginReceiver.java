/*
 * Receives a result through the platform ResultReceiver and, on success, posts a close action on
 * the presenter's app event bus. The Handler given to the constructor chooses the thread that
 * onReceiveResult runs on.
 */
package com.welsavik.amazon.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.amazon.link.dialog.AmazonLoginPresenter;

import com.welsavik.common.ui.event.ViewActionEvent;

// ResultReceiver for click close
public class CloseAmazonLoginReceiver extends ResultReceiver {
  public final AmazonLoginPresenter presenter;

  public CloseAmazonLoginReceiver(AmazonLoginPresenter presenter, Handler handler) {
    super(handler);
    this.presenter = presenter;
  }

  @Override
  public void onReceiveResult(int resultCode, Bundle resultData) {
    // Only RESULT_OK posts; any other code, including a cancel, is ignored. The action travels as
    // the enum constant's name string.
    if (resultCode == Activity.RESULT_OK) {
      presenter.appComponent.getEventBus().post(new ViewActionEvent(ViewAction.CLOSE_AMAZON_LOGIN.name()));
    }
  }
}
