/*
 * Action names for the login-flow screens. Receivers post them as name() strings, so renaming a
 * constant changes the event text.
 */
package com.welsavik.amazon.ui;

public enum ViewAction {

  OPEN_AMAZON_LEARN_MORE,
  OPEN_AMAZON_LOGIN,
  CLOSE_AMAZON_LOGIN,
  SKIP_AMAZON_LOGIN,
  OPEN_AMAZON_SKIP_CONFIRMATION,
  CLOSE_AMAZON_SKIP_CONFIRMATION,
}
