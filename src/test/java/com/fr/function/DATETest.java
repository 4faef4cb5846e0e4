package com.fr.function;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * DATE(year, month, day[, h, m, s]) with months and days that run over, DATE(text), and arguments
 * that make no date.
 */
public class DATETest {

    private static String day(Object d) {
        // Formatted in the default time zone; both the day and the clock are checked.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) d);
    }

    @Test
    public void datesFromTheirParts() {
        DATE f = new DATE();
        // 2024 is a leap year, so 29 February exists.
        assertEquals("2024-02-29 00:00:00", day(f.run(new Object[]{2024, 2, 29})));
        // the 13th month is January of the next year; day 0 is the last day of the month before
        assertEquals("2025-01-01 00:00:00", day(f.run(new Object[]{2024, 13, 1})));
        assertEquals("2024-02-29 00:00:00", day(f.run(new Object[]{2024, 3, 0})));
        // Parts given as numeric text count as numbers.
        assertEquals("2024-05-06 07:08:09", day(f.run(new Object[]{"2024", "5", 6, 7, 8, 9})));
        // A single text argument is parsed as a date at midnight.
        assertEquals("2024-05-06 00:00:00", day(f.run(new Object[]{"2024-05-06"})));
    }

    @Test
    public void argumentsThatMakeNoDate() {
        DATE f = new DATE();
        // Arguments that make no date answer null rather than throwing.
        assertNull(f.run(new Object[0]));
        assertNull(f.run(new Object[]{2024, "May", 1}));
        assertNull(f.run(new Object[]{2024, null, 1}));
    }
}
