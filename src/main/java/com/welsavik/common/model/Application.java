/*
 * Holds an application's href and a free-form preference map, with constant keys for that map and
 * fixed numeric application ids. The numeric key is derived from the href, and typed preference
 * reads fall back to null instead of throwing, so callers must handle null for a missing map, a
 * missing key or a value of the wrong type.
 */
package com.welsavik.common.model;

import com.welsavik.common.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

public class Application implements Serializable {
    /**
     * Fixed numeric ids for applications; nothing in this class compares them with getKey.
     */
    public static class ApplicationId {
		public static final long Shopping = 1;
        public static final long PriceDrops = 2;
    }

    /**
     * String keys used to look up entries in the preferences map through getPreference.
     */
    public static class ShoppingPreferences {
        public static final String declinedWebPush = "declinedWebPush";
        public static final String enablePriceDropNotification = "enablePriceDropNotification";
        public static final String enableProductRecallNotification = "enableProductRecallNotification";
        public static final String enableShipmentNotification = "enableShipmentNotification";
        public static final String enableDeliveredNotification = "enableDeliveredNotification";
        public static final String enableOutForDeliveryNotification = "enableOutForDeliveryNotification";
        public static final String enableMarketingMail = "enableMarketingMail";
        public static final String enableParsingConfirmationMail = "enableParsingConfirmationMail";
        public static final String enableIncompleteOrderMail = "enableIncompleteOrderMail";
        public static final String enablePriceDropMail = "enablePriceDropMail";
        public static final String enableProductRecallMail = "enableProductRecallMail";
        public static final String hideFreeOrders = "hideFreeOrders";
        public static final String hideFreeMobileApps = "hideFreeMobileApps";
        public static final String hideFreeMedia = "hideFreeMedia";
        public static final String priceDropMinValue = "priceDropMinValue";
        public static final String autoRequestRefunds = "autoRequestRefunds";
        public static final String hiddenMerchants = "hiddenMerchants";
    }

    private String href;
    private Map<String, Object> preferences;

    public String getHref() {
        return href;
    }

    /**
     * Parsed from href by StringUtils.parseHref on every call, so it follows any later setHref.
     */
    public long getKey() {
        return StringUtils.parseHref(this.href);
    }

    public <T> T getPreference(String key, Class<T> type) {
        if (this.preferences == null) {
            return null;
        }

        T value = null;
        try {
            // Class.cast passes null through, so an absent key also yields null; a stored value of
            // another type, such as a Double asked for as Integer, throws and is turned into null
            // below.
            value = type.cast(this.preferences.get(key));
        }
        catch (ClassCastException e) {
            return null;
        }

        return value;
    }

    public Map<String, Object> getPreferences() {
        return this.preferences;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setPreferences(Map<String, Object> preferences) {
        this.preferences = preferences;
    }
}
