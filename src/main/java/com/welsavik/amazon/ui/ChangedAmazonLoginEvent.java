/*
 * Event carrying one boolean, fixed at construction, that reports the new logged-in state.
 */
package com.welsavik.amazon.ui;

public class ChangedAmazonLoginEvent {

  public boolean loggedIn;

  public ChangedAmazonLoginEvent(boolean loggedIn) {
    this.loggedIn = loggedIn;
  }
}
