package com.welsavik.common.model

/**
 * This type signifies the different device IDs.
 */
enum class DeviceIDType {
    /**
     * Reordering these changes ordinal values, and renaming changes what name() and valueOf() see.
     */
    UDID, MAC_ADDRESS, DISTINCT_ID, ADVERTISING_ID, ANDROID_ID, PUSH_TOKEN;
}
