package com.welsavik.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.welsavik.common.model.MailProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class Utilities {

    public static final String NUMBER_FORMAT_NO_DECIMAL = "#,###,###,##0";
    public static final String NUMBER_FORMAT = "#,###,###,##0.00";
    public static final String MONEY_STRING = "$";


    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 10 dp at 480 dpi gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static int getStatusBarHeight(Activity context) {
        int result = 0;
        // Returns 0 when the platform defines no such dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Only null is rejected before the pattern runs.
        if (target != null && target.length() >= 0) {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } else {
            return false;
        }
    }

    public static String sanitizeResponseError(String errorStr) {
        // Keeps only the trimmed text between the first and second colon, e.g. "Error: bad input"
        // gives "bad input".
        if (errorStr.contains(":")) {
            String[] errorArr = errorStr.split(":", -1);
            return errorArr[1].trim();
        } else {
            return errorStr;
        }
    }

    /**
     * Create HashMap of all Google and Yahoo accounts for the current context.
     * @param context Current Context
     * @param mailProvider Provider requested. GOOGLE or YAHOO keeps only that provider's mails,
     *                     NO_PROVIDER keeps both.
     * @param extraMailAccounts Additional mail addresses to classify
     */
    public static HashMap<String,MailProvider> getGoogleYahooEmailAccountList(Context context, MailProvider mailProvider, List<String>extraMailAccounts) {

        Account[] accounts = AccountManager.get(context).getAccounts();
        HashMap<String, MailProvider> emailList = new HashMap<String,MailProvider>();

        for (Account account : accounts) {
            // Device account names are lowercased before becoming keys, while extra addresses
            // below are stored as given.
            String possibleEmail = account.name.toLowerCase();

            if ((mailProvider == MailProvider.GOOGLE) || (mailProvider == MailProvider.NO_PROVIDER)) {

                // A Google account whose name has no '@' gets "@gmail.com" appended.
                if ("com.google".equals(account.type)) {
                    if (possibleEmail.contains("@")){
                        emailList.put(possibleEmail, MailProvider.GOOGLE);
                    } else {
                        emailList.put(possibleEmail+"@gmail.com", MailProvider.GOOGLE);
                    }
                } else if (possibleEmail.contains("@gmail.com")) {
                    emailList.put(possibleEmail, MailProvider.GOOGLE);
                }
            }

            // With NO_PROVIDER, an account passing both checks is put twice under the same key,
            // and YAHOO, written last, wins.
            if (mailProvider == MailProvider.YAHOO || mailProvider == MailProvider.NO_PROVIDER) {
                if (possibleEmail.contains("@yahoo.com") || account.type.contains("yahoo")) {
                    if(possibleEmail.contains("@")) {
                        emailList.put(possibleEmail, MailProvider.YAHOO);
                    } else {
                        emailList.put(possibleEmail+"@yahoo.com", MailProvider.YAHOO);
                    }
                }
            }
        }

        for (String extraEmail : extraMailAccounts){

            // An extra address containing both domains is classed GOOGLE because that branch is
            // tested first.
            if ((mailProvider == MailProvider.GOOGLE || mailProvider == MailProvider.NO_PROVIDER) && (extraEmail.contains("@gmail.com"))) {
                emailList.put(extraEmail, MailProvider.GOOGLE);
            } else if ((mailProvider == MailProvider.YAHOO || mailProvider == MailProvider.NO_PROVIDER) && (extraEmail.contains("@yahoo.com"))) {
                emailList.put(extraEmail, MailProvider.YAHOO);
            }
        }

        return emailList;
    }


    public static final boolean isValidPhoneNumber(CharSequence target) {
        if (target != null && target.length() >= 0) {
            // Accepts ten digits with optional hyphens after the third and sixth. "555-123-4567"
            // and "5551234567" match; "555 123 4567" does not.
            return Pattern.compile("^\\d{3}-?\\d{3}-?\\d{4}$").matcher(target).matches();
        } else {
            return false;
        }
    }

    public static String getSubDomainOfEmail(String email) {
        int atSymbolPosition = email.indexOf('@');
        String subDmo = null;
        // find the substring domain starts from @
        if (atSymbolPosition >= 0) {
            subDmo = email.substring(atSymbolPosition + 1);
            int dotPos = subDmo.lastIndexOf('.');
            if (dotPos > -1) {
                dotPos = subDmo.lastIndexOf('.', dotPos - 1);
                if (dotPos > -1) {
                    subDmo = subDmo.substring(dotPos + 1);
                }
                subDmo = subDmo.replaceFirst(">", "");
                subDmo = subDmo.replaceAll("\"", "");
                return subDmo;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getDisplayNameOfEmail(String email) {
        int atSymbolPosition = email.indexOf('<');
        // the display name is the text before the '<'
        if (atSymbolPosition >= 0) {
            String name = email.substring(0, atSymbolPosition);
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
                name = name.replaceAll("\"", "");
                return name;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts <code>double</code> to a formatted number
     * @param number
     * @return Formatted number string
     */
    public static String formatNumber(double number) {
        // DecimalFormat uses the default locale's symbols and HALF_EVEN rounding, e.g. 1234567.891
        // gives "1,234,567.89" in a US locale.
        DecimalFormat formatter = new DecimalFormat(NUMBER_FORMAT);
        return formatter.format(number);
    }

    /**
     * Converts <code>double</code> to a formatted number with no decimals
     * @param number
     * @return Formatted number string
     */
    public static String formatNumberNoDecimal(double number) {
        DecimalFormat formatter = new DecimalFormat(NUMBER_FORMAT_NO_DECIMAL);
        return formatter.format(number);
    }

    /**
     * Formats price (value is expected to be the price value in cents) into an expected currency
     * to be displayed to the user (2 decimal places at least).
     */
    public static String formatPrice( Integer value ) {
        return formatPrice(value,true);
    }

    /**
     * Formats price (value is expected to be the price value in cents) into an expected currency
     * to be displayed to the user (2 decimal places at least).
     */
    public static String formatPrice( Integer value, boolean showDecimal) {
        // A null value yields "" rather than "$0.00".
        String output = "";
        if (value!= null) {
            if(showDecimal) {
                // The value is in cents: 123456 gives "$1,234.56".
                output = MONEY_STRING + Utilities.formatNumber(((double)value) / 100);
            } else {
                // Rounds to whole units: 123456 gives "$1,235".
                output = MONEY_STRING + Utilities.formatNumberNoDecimal(((double)value) / 100);
            }
        }
        return output;
    }

    /**
     * Parses the given currency string in cents (i.e: "$ 2,100.45" = 210045)
     * @param currency Currency string to be parsed
     * @return Integer of the money string, in cents
     * @throws NumberFormatException Thrown when the string cannot be parsed as an integer
     */
    public static int parseCurrencyStringInCents(String currency) throws NumberFormatException {
        String numbersOnly = currency.replaceAll("\\$", "");
        numbersOnly = numbersOnly.replaceAll(",", "").trim();

        // Pads to two decimal digits: "12" becomes "1200" and "12.5" becomes "1250", while "12.50"
        // is left as is.
        if (numbersOnly.indexOf(".") < 0) {
            // New or zeroed out (if edit) and number only
            numbersOnly+= "00";

        } else if(numbersOnly.indexOf(".") == numbersOnly.length()-1) {
            // Decimal point with no digits after it
            numbersOnly += "00";
        } else if(numbersOnly.indexOf(".") == numbersOnly.length()-2) {
            // User added decimal but no zero trailing zeros
            numbersOnly += "0";
        }

        // Remove decimal to store in cents, else throw NumberFormatException
        numbersOnly = numbersOnly.replaceAll("\\.", "");
        // An empty string has already become "00", and "." has become "00", so both parse to 0
        // anyway.
        if (TextUtils.isEmpty(numbersOnly)) {
            return 0;
        } else {
            // Amounts above 21,474,836.47 exceed int and throw NumberFormatException.
            return Integer.parseInt(numbersOnly);
        }
    }

    public static String hash(String in) {

        if (in != null) {
            MessageDigest digest=null;
            try
            {
                // Yields 32 lowercase hex digits of the MD5 of the default-charset bytes. Null
                // returns null, and if MD5 is unavailable the input comes back unchanged.
                digest = MessageDigest.getInstance("MD5");
                digest.reset();
                digest.update(in.getBytes());
                byte[] bytes = digest.digest();
                int len = bytes.length;
                StringBuilder sb = new StringBuilder(len << 1);
                for (int i = 0; i < len; i++) {
                    // The high nibble comes first, so each byte becomes two hex digits in order.
                    sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
                    sb.append(Character.forDigit(bytes[i] & 0x0f, 16));
                }
                in = sb.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }
        return in;
    }

    public static byte[] compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());

        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        // The stream must be closed before toByteArray so the final deflate block and gzip trailer
        // are written; reading earlier gives truncated data.
        gzip.close();
        byte[] encodedBytes = out.toByteArray();
        out.close();
        return encodedBytes;
    }
}
