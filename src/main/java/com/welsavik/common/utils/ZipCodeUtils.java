/*
 * Finds the first two-letter state code followed by whitespace and a five-digit ZIP, with an
 * optional four-digit extension, in free-form address text. Empty input or no match gives null.
 */
package com.welsavik.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZipCodeUtils {

    public static final String regex = "\\b[A-Za-z]{2}\\s+\\d{5}(-\\d{4})?\\b";
    public static final Pattern pattern = Pattern.compile(regex);

    public static String extractZipCodeFromAddress(String txtAddr, boolean returnFull) {
        String result = null;
        if (TextUtils.isEmpty(txtAddr)) {
            return null;
        }
        Matcher matcher = pattern.matcher(txtAddr);
        if (matcher.find()) {
            String zipCode = matcher.group();
            if (returnFull) {
                return zipCode;
            } else {
                int index = zipCode.indexOf("-");
                // The match begins with the state code and whitespace, so any hyphen sits past
                // index 7; cutting there turns "CA 94105-1234" into "CA 94105".
                if (index > 7) {
                    zipCode = zipCode.substring(0, index);
                }
                return zipCode;
            }
        }

        return result;
    }
}
