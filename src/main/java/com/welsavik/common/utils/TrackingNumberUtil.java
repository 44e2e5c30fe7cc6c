/*
 * Recognizes parcel shippers from tracking links or bare tracking numbers, using regular
 * expressions held in static maps that are filled once when the class loads. Both lookups get a
 * shipper name from a pattern map and turn it into a numeric code through shipperMap, so every
 * pattern key must also be a shipperMap key. A separate check rejects text that holds characters
 * other than letters, digits, whitespace, hyphens and dots.
 */
package com.welsavik.common.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackingNumberUtil {
    public static HashMap<String, Pattern> trakcingNumberPattern = new HashMap<String, Pattern>();
    public static HashMap<String, Pattern> trackingUrlPattern = new HashMap<String, Pattern>();
    public static HashMap<String, Integer> shipperMap = new HashMap<String, Integer>();
    static {
        // The number patterns overlap across shippers, so which shipper is reported for a shared
        // format depends on lookup order.
        trakcingNumberPattern.put("USPS", Pattern.compile("\\b((91\\d{20})|(\\d{20})|(94\\d{20})|(92\\d{20})|(93\\d{20})|(95\\d{20}))\\b", Pattern.CASE_INSENSITIVE));
        trakcingNumberPattern.put("UPS", Pattern.compile("\\b((1[Zz]\\w{16})|(91\\d{20})|(92\\d{24}))\\b", Pattern.CASE_INSENSITIVE));
        trakcingNumberPattern.put("FedEx", Pattern.compile("\\b((96\\d{20})|(91\\d{20})|(92\\d{20})|(\\d{20})|(\\d{15})|(\\d{12}))\\b", Pattern.CASE_INSENSITIVE));
        trakcingNumberPattern.put("DHL", Pattern.compile("\\b((\\d{9}-\\d{4}-\\d{4})|(91\\d{28})|(91\\d{20}))\\b", Pattern.CASE_INSENSITIVE));
        trakcingNumberPattern.put("OnTrac", Pattern.compile("\\b([A-Za-z]\\d{14})\\b", Pattern.CASE_INSENSITIVE));
        // Unlike the other number patterns, this one has no word boundaries, so it can match 20
        // digits taken from inside a longer run of digits.
        trakcingNumberPattern.put("UPS MI", Pattern.compile("\\d{30}|\\d{26}|\\d{20}", Pattern.CASE_INSENSITIVE));

        trackingUrlPattern.put("USPS", Pattern.compile("http://.*usps.com.*origtracknum=\\b(\\w*)\\b", Pattern.CASE_INSENSITIVE));
        trackingUrlPattern.put("UPS", Pattern.compile("http://.*ups.com.*tracknums?=\\b(\\w*)\\b|http://.*ups.com.*inquirynumber\\d?='?(\\w{16,})'?\\b", Pattern.CASE_INSENSITIVE));
        trackingUrlPattern.put("FedEx", Pattern.compile("http://.*fedex.com/.*tracknumbers=\\b(\\w*)\\b|http://.*fedex.com/.*tracknumber_list=\\b(\\w*)\\b", Pattern.CASE_INSENSITIVE));
        trackingUrlPattern.put("DHL", Pattern.compile("http://.*dhl.com.*awb=\\b(\\w*)\\b", Pattern.CASE_INSENSITIVE));
        trackingUrlPattern.put("OnTrac", Pattern.compile("http://.*ontrac.com.*tracking_number=\\b(\\w*)\\b", Pattern.CASE_INSENSITIVE));
        trackingUrlPattern.put("UPS MI", Pattern.compile("http://.*ups-mi.net.*pid=\\b(\\w*)\\b", Pattern.CASE_INSENSITIVE));
        trackingUrlPattern.put("DHL Global Mail", Pattern.compile("http://.*dhlgm.*trackingid=\\b(\\w*)\\b|http://.*dhlglobalmail.com.*trackingnumber=\\b(\\w*)\\b", Pattern.CASE_INSENSITIVE));
        shipperMap.put("USPS", 1);
        shipperMap.put("UPS", 2);
        shipperMap.put("FedEx", 3);
        shipperMap.put("DHL", 4);
        shipperMap.put("OnTrac", 5);
        shipperMap.put("UPS MI", 6);
        shipperMap.put("DHL Global Mail", 7);

    }

    /**
     * Matches any run of characters other than letters, digits, whitespace, hyphens and dots.
     */
    private static final Pattern trackingPattern = Pattern.compile("[^a-zA-Z0-9\\s\\-\\.]+");
    /**
     * Tries the tracking url patterns first, then the tracking number patterns.
     * Return null if no one matched.
     *
     * @return pair of shipper and trackingNumber
     */
    public static ShipperTrackingNumberPair extractShipperAndTrackingNumber(String trackingNumberUrl) {
        // URL patterns run first. Within each loop, the first pattern whose find() succeeds wins,
        // taken in HashMap iteration order, which is not defined.
        for(String name: trackingUrlPattern.keySet())
        {
            Matcher matcher = trackingUrlPattern.get(name).matcher(trackingNumberUrl);
            if(matcher.find())
            {
                ShipperTrackingNumberPair pair = new ShipperTrackingNumberPair();
                pair.shipper = shipperMap.get(name).intValue();
                // url patterns with two alternatives capture the number in either group
                String number = matcher.group(1);
                // groupCount() is 2 only for the patterns with two alternatives; when the second
                // alternative matched, group 1 is null.
                if (number == null && matcher.groupCount() > 1) {
                    number = matcher.group(2);
                }
                pair.trackingNumber = number;
                return pair;
            }
        }

        for(String name: trakcingNumberPattern.keySet())
        {
            Matcher matcher = trakcingNumberPattern.get(name).matcher(trackingNumberUrl);
            if(matcher.find())
            {
                ShipperTrackingNumberPair pair = new ShipperTrackingNumberPair();
                pair.shipper = shipperMap.get(name).intValue();
                // group() is used instead of group 1 because the UPS MI pattern has no capturing
                // group.
                pair.trackingNumber = matcher.group();
                return pair;
            }
        }
        return null;
    }

    /**
     * Return all shippers matched the pattern
     */
    public static String[] getShipperNames(String trackingNumberUrl) {
        ArrayList<String> shippers = new ArrayList<String>();

        for(String name: trakcingNumberPattern.keySet())
        {
            Matcher matcher = trakcingNumberPattern.get(name).matcher(trackingNumberUrl);
            // matches() needs the whole input to fit, unlike find() above. For example, a bare
            // 20-digit string returns USPS, FedEx and UPS MI.
            if(matcher.matches())
            {
                shippers.add(name);
            }
        }

        return shippers.toArray(new String[0]);
    }


    public static class ShipperTrackingNumberPair {
        public int shipper;
        public String trackingNumber;
    }

    public static boolean isTrackingNumberValid(String tracking) {
        if (TextUtils.isEmpty(tracking)) return false;
        // Null or empty input gives false. Otherwise the string must contain no disallowed
        // character and be at least 8 characters long, spaces included, so "1Z 999-AA1" passes
        // while "AB#123456" fails.
        return !trackingPattern.matcher(tracking).find() && tracking.length() >= 8;
    }

}
