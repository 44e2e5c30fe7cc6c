/*
 * Names the screen actions posted as view action events. The link binding posts OPEN_PRIVACY and
 * OPEN_LINK_INBOX_PASSWORD through name().
 */
package com.welsavik.auth;

public enum ViewAction {
    CLOSE_SIGN_UP_EMAIL,
    CLOSE_LOGIN,
    CLOSE_SIGN_UP_PASSWORD,
    CLOSE_SIGN_UP_SLICE_PASSWORD,
    OPEN_LINK_INBOX_PASSWORD,
    OPEN_ICLOUD_TWO_FACTOR_INFO,
    OPEN_OPENID,
    OPEN_LINK_OTHER_INBOX,
    OPEN_LOG_IN,
    OPEN_PRIVACY,
    REJECT_TOS,
    CLOSE_BOOTSTRAP
}
