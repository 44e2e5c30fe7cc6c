package com.welsavik.ui.common.base;

/**
 * Base of the screens that only a logged-in user reaches (linking an inbox or the retailer
 * account, search): both the login and the passcode gate are on.
 */
public abstract class BaseAuthActivity extends BaseActivity {

  @Override
  public boolean shouldCheckLogin() {
    return true;
  }

  @Override
  public boolean shouldCheckPasscode() {
    return true;
  }
}
