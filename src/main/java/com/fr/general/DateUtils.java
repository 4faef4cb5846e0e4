package com.fr.general;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formats shared by the server, and reading dates from texts and values.
 */
public class DateUtils {

    /** "yyyy/MM/dd", as date editors in the browser read it. */
    public static final SimpleDateFormat DATEFORMAT1 = new SharedDateFormat("yyyy/MM/dd");
    /** "yyyy-MM-dd". */
    public static final SimpleDateFormat DATEFORMAT2 = new SharedDateFormat("yyyy-MM-dd");
    /** "yyyy-MM-dd HH:mm:ss". */
    public static final SimpleDateFormat DATETIMEFORMAT2 = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");

    /** The patterns string2Date tries, longest first. */
    private static final String[] PATTERNS = {
        "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
        "yyyy.MM.dd", "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM", "HH:mm:ss", "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    /** A SimpleDateFormat that may be used by many threads at once. */
    private static class SharedDateFormat extends SimpleDateFormat {
        /**
         * Only format and parse are synchronized. DateFormat.format(Date) and parse(String) pass
         * through these two, so both are covered; setters are not.
         */
        SharedDateFormat(String pattern) {
            super(pattern);
        }

        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        public synchronized Date parse(String source, ParsePosition pos) {
            return super.parse(source, pos);
        }
    }

    /**
     * The date the text writes, in one of the usual forms ("2012-05-03", "2012/05/03 10:20:30",
     * "20120503"...) or as milliseconds since 1970. When the text is no date: null if returnNull,
     * otherwise IllegalArgumentException.
     */
    public static Date string2Date(String text, boolean returnNull) {
        // The text is trimmed before parsing, and null text is no date.
        Date d = text == null ? null : parse(text.trim());
        if (d == null && !returnNull) {
            throw new IllegalArgumentException("Not a date: " + text);
        }
        return d;
    }

    private static Date parse(String s) {
        if (s.length() == 0) {
            return null;
        }
        for (int i = 0; i < PATTERNS.length; i++) {
            // The last pattern has English day and month names (the Date.toString form), so it is
            // read in Locale.US; the others use the default locale.
            SimpleDateFormat f = new SimpleDateFormat(PATTERNS[i], PATTERNS[i].startsWith("EEE") ? java.util.Locale.US : java.util.Locale.getDefault());
            // Strict parsing: "2012-13-01" is refused rather than rolled into the next year.
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            // The whole text must be consumed: "2012-05-03 10" fails "yyyy-MM-dd HH:mm", and
            // "yyyy-MM-dd" stops after the date, so it is refused too.
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        // This is tried only after every pattern fails: 9 or more digits are taken as
        // milliseconds. Eight digits such as "20120503" were already taken by yyyyMMdd.
        if (s.matches("-?\\d{9,}")) {
            return new Date(Long.parseLong(s));
        }
        return null;
    }

    /**
     * The value as a date: dates as they are, Calendars by their time, numbers as milliseconds since
     * 1970, anything else by its text as string2Date reads it (with the same returnNull).
     */
    public static Date object2Date(Object value, boolean returnNull) {
        if (value instanceof Date) {
            return (Date) value;
        } else if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        } else if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return string2Date(value == null ? null : value.toString(), returnNull);
    }

    /** The date at 00:00 of the day; month from 0 as Calendar counts, out-of-range fields roll over. */
    public static Date createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields and milliseconds, so the date falls exactly at midnight.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    /** The date written with the pattern. */
    public static String getDate2Str(String pattern, Date date) {
        // A null date gives empty text. A new format is made on each call, so none is shared.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /** The date and time to the millisecond as digits only, "yyyyMMddHHmmssSSS", as in file names. */
    public static String getDate2AllIncludeSSS(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }

    /** The number of days of the month (from 0, as Calendar counts) in the year. */
    public static int getMonthMaxDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() gives a clean calendar before day 1 is set; e.g. getMonthMaxDays(2012, 1) is 29.
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
