/*
 * Subclass of AnalyticsEvent that declares no members of its own.
 */
package com.welsavik.external;

public class SliceEvent extends AnalyticsEvent
{
}
