/*
 * Holds a single success flag, which is false until something sets it.
 */
package com.welsavik.network.response;

public class Success {
    public boolean success;
}
