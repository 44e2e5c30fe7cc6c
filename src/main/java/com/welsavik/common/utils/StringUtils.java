/*
 * Static string helpers: locale-aware number grouping, joining with a separator, turning a link
 * into an alphanumeric file name, splitting a full name, converting between "MMM dd, yyyy" and
 * "yyyy-MM-dd" date text, and reading a numeric id from an href. The date-text converters return
 * "" when parsing fails, and getFileName returns null for empty input.
 */
package com.welsavik.common.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class StringUtils {

  private static final String TAG = "StringUtils";

  public static String addCommasToNumber(long number) {
    // Uses the default locale's grouping, so 1234567 becomes "1,234,567" in an English locale but
    // may use dots or spaces elsewhere.
    return NumberFormat.getInstance().format(number);
  }

  public static String concat(String currentStr, String newStr, String separator) {
    // A null or empty current string returns newStr with no separator; a null separator is treated
    // as "".
    if (TextUtils.isEmpty(currentStr)) {
      return newStr;
    } else {
      if (separator == null) separator = "";
      return currentStr + separator + newStr;
    }
  }

  // Convert link to file name length 128. It has extra overhead vs. just replacing parts of / and : or using s.split("/")[index],
  // but this is generic and also handles things we may not encounter yet.
  public static String getFileName(String link) {
    if (!TextUtils.isEmpty(link)) {
      String alphaOnly = link.replaceAll("[^A-Za-z0-9]", "");

      if (alphaOnly.length() > 128) {
        alphaOnly = alphaOnly.substring(0, 128);
      }
      return alphaOnly;
    }
    return null;
  }

  /**
   * Extracts out first and last name by splitting the trimmed name at its last space; everything
   * before it is the first name.
   */
  public static String[] getFirstLastName(String str) {
    String[] firstLast = new String[2];
    firstLast[0] = "";
    firstLast[1] = "";

    if (str != null) {
      str = str.trim();
      // Splits at the last space after trimming, so "  Ana Maria Lopez " gives ["Ana Maria",
      // "Lopez"]; a name without a space goes entirely into the first slot, and null gives two
      // empty strings.
      int lastIndex = str.lastIndexOf(' ');

      if (lastIndex > -1) {
        firstLast[0] = str.substring(0, lastIndex).trim();
        firstLast[1] = str.substring(lastIndex + 1);
      } else {
        firstLast[0] = str;
      }
    }
    return firstLast;
  }

  public static String formatDateyyyyMMdd(String date) {

    DateFormat inputDF = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    // Parsing is fixed to English month names, but this output formatter uses the default locale.
    DateFormat outDF = new SimpleDateFormat("yyyy-MM-dd");
    String orderDate = "";
    try {

      Date newTime = inputDF.parse(date);
      orderDate = outDF.format(newTime);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Stays "" when the input is null or does not match the pattern, since all exceptions are
    // caught.
    return orderDate;
  }

  public static String formatDateMMMddyyyy(String date) {

    DateFormat inputDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    // Month names are written in the default locale, so the output may not parse back through
    // formatDateyyyyMMdd on non-English devices.
    DateFormat outDF = new SimpleDateFormat("MMM dd, yyyy");

    String orderDate = "";
    Date newTime = null;

    try {
      newTime = inputDF.parse(date);
      orderDate = outDF.format(newTime);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return orderDate;
  }

  public static long parseHref(String href) {

    int index = href.lastIndexOf('/');

    try {
      // First tries the text after the last "/", so "/items/42" gives 42.
      return Long.parseLong(href.substring(index + 1));
    } catch (NumberFormatException e) {
    }

    // Handles a trailing slash or a suffix segment: for "/items/42/" the last segment is empty, so
    // the text between the last two slashes, "42", is parsed. When both attempts fail the result
    // is 0.
    if (index > 0) {
      try {
        int secondLastIndex = href.lastIndexOf('/', index - 1);
        return Long.parseLong(href.substring(secondLastIndex + 1, index));
      } catch (NumberFormatException e) {
      }
    }
    return 0;
  }

  public static String replaceTabNewline(String str) {

    Timber.tag(TAG).v("str length " + str.length() + "," + str.replaceAll("\\t", " ").
        replaceAll("\\n", " "). // replace tab and newline with space
        length());

    // Only \t and \n become spaces, so a \r from Windows line endings stays in the string.
    return str.replaceAll("\\t", " ").replaceAll("\\n", " "); // replace tab and newline with space;
  }

  public static String formatDateMMMddyyyy(Date date) {

    DateFormat outDF = new SimpleDateFormat("MMM dd, yyyy");
    String orderDate;

    orderDate = outDF.format(date);
    return orderDate;
  }

  public static String formatDateyyyyMMdd(Date date) {
    DateFormat outDF = new SimpleDateFormat("yyyy-MM-dd");
    String orderDate;

    orderDate = outDF.format(date);
    return orderDate;
  }
}
