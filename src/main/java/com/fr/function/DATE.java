package com.fr.function;

import com.fr.general.DateUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * The formula function DATE: DATE(year, month, day[, hour, minute, second]) gives that date
 * (month and day may run over, like 13 months); DATE(text) reads a date from text and DATE(number)
 * takes the number as milliseconds. Tables name the class as the type of a date column.
 */
public class DATE {

    /**
     * The date of the evaluated arguments; null when they don't make one.
     */
    public Object run(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        // With one argument, a date passes through unchanged, a number is taken as milliseconds,
        // and anything else is read as text, giving null when it is no date.
        if (args.length == 1) {
            Object a = args[0];
            if (a instanceof Date) {
                return a;
            }
            if (a instanceof Number) {
                return new Date(((Number) a).longValue());
            }
            return a == null ? null : DateUtils.object2Date(a, true);
        }
        int[] fields = new int[6];
        // Arguments past the sixth are ignored and missing ones stay 0, so DATE(2012, 5) gives
        // 2012-05-01 00:00.
        for (int i = 0; i < args.length && i < fields.length; i++) {
            Integer v = toInt(args[i]);
            // One argument that is not a number makes the whole result null.
            if (v == null) {
                return null;
            }
            fields[i] = v.intValue();
        }
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time's milliseconds, which set() would otherwise keep.
        cal.clear();
        // Lenient so that fields roll over: DATE(2012, 13, 1) is 2013-01-01, and day 0 is the last
        // day of the previous month.
        cal.setLenient(true);
        // The formula counts months from 1, while Calendar counts from 0.
        cal.set(fields[0], fields[1] - 1, args.length > 2 ? fields[2] : 1, fields[3], fields[4], fields[5]);
        return cal.getTime();
    }

    private static Integer toInt(Object o) {
        if (o instanceof Number) {
            return Integer.valueOf(((Number) o).intValue());
        }
        if (o == null) {
            return null;
        }
        try {
            // Text goes through BigDecimal, so "3.7" gives 3 (truncated toward zero) and " 12 "
            // gives 12.
            return Integer.valueOf(new BigDecimal(o.toString().trim()).intValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String toString() {
        return "DATE";
    }
}
