/*
 * Holds string constants for intent actions about EU residency and opening an explanation.
 */
package com.welsavik.common.ui

object EuGDPRIntent {
    @JvmStatic
    val ACTION_NOT_EU_RESIDENT = "com.welsavik.gdpr.notEUResident"

    @JvmStatic
    val ACTION_IS_EU_RESIDENT = "com.welsavik.gdpr.isEUResident"

    @JvmStatic
    val ACTION_OPEN_EXPLANATION = "com.welsavik.gdpr.openExplanation"
}
