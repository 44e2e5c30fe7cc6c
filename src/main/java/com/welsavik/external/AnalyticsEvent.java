package com.welsavik.external;

/**
 * Empty base type for events. SliceEvent extends it.
 */
public class AnalyticsEvent {}
