/*
 * Three plain status values; the enum carries no fields or behaviour.
 */
package com.welsavik.common.ui.event;

public enum Status {
    CANCELLED,
    ADDED,
    RUN
}
