/*
 * Declares SegmentEvent, an empty class with no fields or methods.
 */
package com.welsavik.auth;

public class SegmentEvent {
}
