package com.welsavik.amazon;

/**
 * Analytics event names of the retailer-linking screens.
 */
public final class SegmentEvent {
    public static final String SEGMENT_AMAZON_LEARN_MORE = "Amazon Learn More Viewed";
}
