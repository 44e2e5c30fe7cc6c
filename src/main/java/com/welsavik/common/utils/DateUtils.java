/*
 * Converts dates between Date, Calendar, millisecond and string forms, and builds display text for
 * them. Fixed patterns drive yyyy-MM-dd parsing and formatting. The display getters read their
 * patterns and a not-available fallback from string resources, and append a short local time when
 * asked. Day arithmetic works two ways: daysBetween clones calendars into GMT and zeroes their
 * time fields, while the threshold checks reset a date and today-minus-N to local midnight and
 * compare them. Every formatter and parser is created per call and no mutable state is kept, so
 * the methods can be called in any order.
 */
package com.welsavik.common.utils;

import android.content.Context;

import com.welsavik.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    /**
     * Durations are in milliseconds and built up from ONE_MINUTE (60,000). For example,
     * TWELVE_HOURS is 12 × 60,000 × 60 = 43,200,000.
     */
    public static final long ONE_MINUTE = 60000;
    public static final long FIVE_MINUTES = 5 * ONE_MINUTE;
    public static final long TEN_MINUTES = 10 * ONE_MINUTE;
    public static final long TWELVE_HOURS = 12 * ONE_MINUTE * 60; // in millis
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long TWO_WEEKS = ONE_DAY * 14;
    /**
     * A month here is a fixed 30 days: 30 × 86,400,000 = 2,592,000,000. That is past int range,
     * and it works only because ONE_DAY is a long, so the product is computed in long.
     */
    public static final long ONE_MONTH = ONE_DAY * 30;
    public static final long TWO_MONTHS = ONE_MONTH * 2;
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 is evaluated in int before widening to long. It fits
     * because it is far below 2^31 − 1.
     */
    public static final long MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
    /**
     * These patterns use SimpleDateFormat syntax. The resource-driven getters below pass their
     * patterns to android.text.format.DateFormat instead.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String YEAR_WEEK_FORMAT = "yyyy-ww";
    public static final String YEAR_MONTH_FORMAT = "yyyy-MM";
    public static final String YEAR_FORMAT = "yyyy";
    public static final String DAY_FORMAT = "d";
    public static final String MONTH_DAY_FORMAT = "MMM d";

    /**
     * 0 is treated as "no date" and becomes null, so the epoch instant itself cannot be
     * represented. By contrast, getLongDate(Context, long, boolean) formats 0 as a real date.
     */
    public static Date createDate(long millis) {
        return millis == 0 ? null : new Date(millis);
    }

    /**
     * Returns cal1's day minus cal2's day, positive when cal1 falls later. For example, cal1 on
     * the 10th and cal2 on the 7th of the same month give 3.
     */
    public static int daysBetween(Calendar cal1, Calendar cal2) {
        // Same era, year and day-of-year, each read in its calendar's own zone, counts as the same
        // day without any millisecond arithmetic.
        if (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
            return 0;
        }

        // Cloning leaves the caller's calendars unchanged. GMT has no daylight-saving shifts, so
        // once the time fields are zeroed the two midnights differ by an exact multiple of
        // MILLISECS_PER_DAY.
        Calendar c1 = (Calendar) cal1.clone();
        c1.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar c2 = (Calendar) cal2.clone();
        c2.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Zeroing happens after the switch to GMT, so each calendar lands on midnight of its
        // instant's GMT calendar day.
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);

        long millisDiff = c1.getTimeInMillis() - c2.getTimeInMillis();
        // Integer division truncates toward zero.
        int dayDiff = (int) (millisDiff / MILLISECS_PER_DAY);

        return dayDiff;
    }

    /**
     * Passes the date as cal1 and now as cal2. A date three days ahead gives 3, and a date three
     * days back gives -3.
     */
    public static int daysUntilToday(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final Calendar today = Calendar.getInstance();
        return daysBetween(calendar, today);
    }

    /**
     * Formats the specified <tt>date</tt> as {@link #DATE_FORMAT}
     *
     * @param date the <tt>Date</tt> to format
     * @return the formatted <tt>date</tt>
     */
    public static String format(final Date date) {
        // A new SimpleDateFormat is built per call because instances of that class are not safe to
        // share between threads. Output uses the default time zone.
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        return f.format(date);
    }

    /**
     * Parses a DATE_FORMAT string, whose time becomes local midnight, and returns whole days
     * between it and now in either direction; 2 days 15 hours apart gives 2. Any exception while
     * parsing is swallowed and yields 0, the same as a date within 24 hours of now, so a failed
     * parse cannot be told from a near date.
     */
    public static int getDateDifferenceBetween(String dateStr) {
        Date date = null;
        try {
            date = DateUtils.parse(dateStr);
        } catch (Exception e) {
        }

        if (date != null) {
            long diff = Math.abs(new Date().getTime() - date.getTime());
            return (int) TimeUnit.MILLISECONDS.toDays(diff);
        }
        return 0;
    }

    public static String getLongDate(Context context, long time, boolean includeTime) {
        // The millis are wrapped directly, so 0 is formatted as the epoch rather than producing
        // the not-available text.
        return getLongDate(context, new Date(time), includeTime);
    }

    /**
     * @return An easy-to-read date range between the 1st day of the month and today.  If it's the first day of the month,
     * only show a single date.
     */
    public static String getMonthDateRangeOfYear() {
        // Only the date reaches the formatters, so the HOUR, MINUTE and SECOND resets do not
        // affect the output.
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        String startMonthDay = new SimpleDateFormat(MONTH_DAY_FORMAT).format(calendar.getTime());
        String startYear = new SimpleDateFormat(YEAR_FORMAT).format(calendar.getTime());
        // After the calendar moves to the 1st, this branch is taken only when today is itself the
        // 1st. On the 14th, the result is the month-day of the 1st, a dash, 14, a comma and the
        // year.
        if (calendar.get(Calendar.DAY_OF_MONTH) == currentDay) { // if date range only covers one day
            return String.format("%1$s, %2$s", startMonthDay, startYear);
        } else {
            return String.format("%1$s - %2$s, %3$s", startMonthDay, String.valueOf(currentDay), startYear);
        }
    }

    public static String getMonthDay(final Context context, final Date date, final boolean includeTime) {
        // A null date leaves the not-available text. The pattern comes from resources, so wording
        // and order follow the active locale's strings. With includeTime, the short local time is
        // appended after one space.
        String monthDayStr = context.getString(R.string.not_available);

        if (date != null) {
            monthDayStr = android.text.format.DateFormat.format(
                    context.getString(R.string.format_month_day), date).toString();
            if (includeTime) {
                monthDayStr = new StringBuilder().append(monthDayStr).append(" ").append(getTime(date)).toString();
            }
        }

        return monthDayStr;
    }

    public static String getMonthDayWithWeekday(Context context, Date date, boolean includeTime) {
        // Same null fallback and time suffix as getMonthDay, but with the weekday pattern from
        // resources.
        String monthDayStr = context.getString(R.string.not_available);
        String pattern = context.getString(R.string.format_month_day_weekday);

        if (date != null) {
            monthDayStr = android.text.format.DateFormat.format(pattern, date).toString();
            if (includeTime) {
                monthDayStr = new StringBuilder().append(monthDayStr).append(" ").append(getTime(date)).toString();
            }
        }

        return monthDayStr;
    }

    public static String getMonthDayYear(final Context context, final Date date, final boolean includeTime) {
        // Same null fallback and time suffix as getMonthDay, using the month-day-year resource
        // pattern.
        String monthDayYearStr = context.getString(R.string.not_available);

        if (date != null) {
            monthDayYearStr = android.text.format.DateFormat.format(
                    context.getString(R.string.format_month_day_year), date).toString();
            if (includeTime) {
                monthDayYearStr = new StringBuilder().append(monthDayYearStr).append(" ").append(getTime(date)).toString();
            }
        }

        return monthDayYearStr;
    }

    public static String getMonthYear(final Context context, final Date date) {
        // Month and year only, with no time option; a null date yields the not-available text.
        String monthYearStr = context.getString(R.string.not_available);

        if (date != null) {
            monthYearStr = android.text.format.DateFormat.format(
                    context.getString(R.string.format_month_year), date).toString();
        }

        return monthYearStr;
    }

    public static String getShortDate(Context context, Date date, boolean includeTime) {
        // Short-date resource pattern, with the same null fallback and time suffix as the other
        // display getters.
        String shortDate = context.getString(R.string.not_available);

        if (date != null) {
            shortDate = android.text.format.DateFormat.format(
                    context.getString(R.string.format_short_date), date).toString();
            if (includeTime) {
                shortDate = new StringBuilder().append(shortDate).append(" ").append(getTime(date)).toString();
            }
        }

        return shortDate;
    }

    public static String getStartOfAllDate() {
        // A fixed DATE_FORMAT string that does not depend on the clock or the time zone.
        return "2006-01-01";
    }

    public static String getStartOfMonthDate() {
        // Setting DAY_OF_MONTH to 1 keeps the month and year. Only the date reaches DATE_FORMAT,
        // so the time resets cannot change the output.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(calendar.getTime());
    }

    public static String getStartOfWeekDate() {
        Calendar calendar = Calendar.getInstance();
        // 1 is Calendar.SUNDAY. The calendar resolves it inside the current week as the default
        // locale bounds weeks, so where weeks start on Monday the result is the Sunday that ends
        // this week.
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(calendar.getTime());
    }

    public static String getStartOfYearDate() {
        Calendar calendar = Calendar.getInstance();
        // Month 0 is January, so together with day 1 this gives the first day of the current year.
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(calendar.getTime());
    }

    public static String getTime(final Date date) {
        // A null date gives an empty string, not the not-available text; the display getters call
        // this only after their own null check.
        if (date == null) {
            return "";
        }

        // SHORT style in the default locale, which gives hours and minutes without seconds.
        return java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(date);
    }

    public static String getToday() {
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.format(today);
    }

    public static String getWeekDateRangeOfYear() {
        Calendar calendar = Calendar.getInstance();
        // saveCal keeps the unmodified current instant for the month comparison and the end label,
        // while calendar is moved to the week's Sunday.
        Calendar saveCal = Calendar.getInstance();
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        String startMonthDay = new SimpleDateFormat(MONTH_DAY_FORMAT).format(calendar.getTime());
        String startYear = new SimpleDateFormat(YEAR_FORMAT).format(calendar.getTime());
        // There are three cases. If today is the week's first day, the result is one date. If the
        // range stays within one month, it ends with just today's day number. If it crosses
        // months, it ends with today's full month-day. The year always comes from the range start,
        // so a week spanning the new year shows the earlier year.
        if (calendar.get(Calendar.DAY_OF_WEEK) == currentDayOfWeek) { // if date range only covers one day
            return String.format("%1$s, %2$s", startMonthDay, startYear);
        } else if (saveCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            return String.format("%1$s - %2$s, %3$s", startMonthDay, String.valueOf(currentDayOfMonth), startYear);
        } else {
            return String.format("%1$s - %2$s, %3$s", startMonthDay,
                    new SimpleDateFormat(MONTH_DAY_FORMAT).format(saveCal.getTime()), startYear);
        }
    }

    public static String getYearDateRange() {
        Calendar calendar = Calendar.getInstance();
        Calendar saveCal = Calendar.getInstance();
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Day-of-year 1 is January 1. The same three cases as the week range apply, so the short
        // "start - day" form appears only while today is still in January.
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        String startMonthDay = new SimpleDateFormat(MONTH_DAY_FORMAT).format(calendar.getTime());
        String startYear = new SimpleDateFormat(YEAR_FORMAT).format(calendar.getTime());

        if (calendar.get(Calendar.DAY_OF_YEAR) == currentDayOfYear) { // if date range only covers one day
            return String.format("%1$s, %2$s", startMonthDay, startYear);
        } else if (saveCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            return String.format("%1$s - %2$s, %3$s", startMonthDay, String.valueOf(currentDayOfMonth), startYear);
        } else {
            return String.format("%1$s - %2$s, %3$s", startMonthDay,
                    new SimpleDateFormat(MONTH_DAY_FORMAT).format(saveCal.getTime()), startYear);
        }
    }

    /**
     * A null date counts as after. Both sides are reset to local midnight, so only calendar days
     * are compared, and "after" is strict. With thresholdDay 7, a date 6 days ago returns true,
     * and one exactly 7 days ago returns false. A negative thresholdDay moves the boundary into
     * the future.
     */
    public static boolean isAfterThresholdDay(final Date date, final int thresholdDay) {
        if (date == null) {
            return true;
        }

        // Set date to check to midnight
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        dateCal.set(Calendar.HOUR_OF_DAY, 00);
        dateCal.set(Calendar.MINUTE, 00);
        dateCal.set(Calendar.SECOND, 00);
        dateCal.set(Calendar.MILLISECOND, 00);

        // Set the threshold day to midnight
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, -thresholdDay);
        today.set(Calendar.HOUR_OF_DAY, 00);
        today.set(Calendar.MINUTE, 00);
        today.set(Calendar.SECOND, 00);
        today.set(Calendar.MILLISECOND, 00);
        return dateCal.after(today);
    }

    /**
     * Only ParseException is caught, and it becomes false. The Date overload returns true for a
     * null date, so an unparseable string and a missing date give opposite answers.
     */
    public static boolean isBeforeThresholdDay(String dateStr, int thresholdDay) {
        try {
            return isBeforeThresholdDay(DateUtils.parse(dateStr), thresholdDay);
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isOrAfterToday(final Date date) {
        if (date == null) {
            return false;
        }

        long nowMillis = System.currentTimeMillis();
        long dateMillis = date.getTime();
        // A time earlier today counts through isToday even though it is before now; any later
        // instant counts through the millisecond comparison.
        return android.text.format.DateUtils.isToday(dateMillis) || dateMillis > nowMillis;
    }

    public static boolean isToday(final Date date) {
        if (date == null) {
            return false;
        }

        long dateMillis = date.getTime();
        return android.text.format.DateUtils.isToday(dateMillis);
    }

    /**
     * Converts the specified <tt>dateString</tt> to a date.  The format of the <tt>dateString</tt>
     * must be in {@link #DATE_FORMAT}.
     *
     * @param dateString the <tt>String</tt> to convert
     * @return the converted <tt>dateString</tt>
     * @throws ParseException if the specified <tt>Date</tt> string does not match {@link
     *                        #DATE_FORMAT}
     */
    public static Date parse(final String dateString) throws ParseException {
        // Parsing uses the default locale and time zone. SimpleDateFormat is lenient by default,
        // so out-of-range fields roll over instead of failing, and text after a match is ignored.
        return parse(dateString, DATE_FORMAT);
    }

    public static Date parseLongDate(final Context context, final String dateString) {
        // Reads the same resource pattern that getLongDate formats with. A null string, or text
        // that does not match, gives null instead of an exception.
        final String pattern = context.getString(R.string.format_long_date);
        if (dateString != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            try {
                return sdf.parse(dateString);
            } catch (final ParseException e) {
            }
        }

        return null;
    }

    public static String format(final Date date, final String pattern) {
        // The pattern follows SimpleDateFormat syntax, not the android.text.format.DateFormat
        // syntax used with the resource patterns.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getLongDate(Context context, Date date, boolean includeTime) {
        // Long-date form, with the same null fallback and time suffix as the other display
        // getters.
        String longDateStr = context.getString(R.string.not_available);
        String pattern = context.getString(R.string.format_long_date);

        if (date != null) {
            longDateStr = android.text.format.DateFormat.format(pattern, date).toString();
            if (includeTime) {
                longDateStr = new StringBuilder().append(longDateStr).append(" ").append(getTime(date)).toString();
            }
        }

        return longDateStr;
    }

    public static Date parse(final String dateString, final String pattern) throws ParseException {
        // Throws ParseException when the start of dateString does not match pattern.
        return new SimpleDateFormat(pattern).parse(dateString);
    }

    /**
     * Mirror of isAfterThresholdDay, with a strict "before". With thresholdDay 30, a date 31 days
     * ago gives true and one exactly 30 days ago gives false. A null date also gives true, so it
     * passes both threshold checks.
     */
    public static boolean isBeforeThresholdDay(Date date, int thresholdDay) {
        if (date == null) {
            return true;
        }

        // Set date to check to midnight
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        dateCal.set(Calendar.HOUR_OF_DAY, 00);
        dateCal.set(Calendar.MINUTE, 00);
        dateCal.set(Calendar.SECOND, 00);
        dateCal.set(Calendar.MILLISECOND, 00);

        // Set the threshold day to midnight
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, -thresholdDay);
        today.set(Calendar.HOUR_OF_DAY, 00);
        today.set(Calendar.MINUTE, 00);
        today.set(Calendar.SECOND, 00);
        today.set(Calendar.MILLISECOND, 00);
        return dateCal.before(today);
    }
}
