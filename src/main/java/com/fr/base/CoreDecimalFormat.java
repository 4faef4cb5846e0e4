package com.fr.base;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * A number format that keeps the pattern it was written with, so it is saved and shown as the
 * user typed it; formatting is done by the wrapped DecimalFormat.
 */
public class CoreDecimalFormat extends DecimalFormat {

    private static final long serialVersionUID = 1L;

    private DecimalFormat format;
    private String pattern;

    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        // The superclass is built from the wrapped format's pattern and symbols, so the inherited
        // getters agree with it. Formatting and parsing go to the wrapped format.
        super(format.toPattern(), format.getDecimalFormatSymbols());
        this.format = format;
        this.pattern = pattern;
    }

    /**
     * The format of a pattern; the XML reader makes formats by class name and pattern.
     */
    public CoreDecimalFormat(String pattern) {
        this(new DecimalFormat(pattern), pattern);
    }

    public StringBuffer format(double number, StringBuffer result, FieldPosition pos) {
        return format.format(number, result, pos);
    }

    public StringBuffer format(long number, StringBuffer result, FieldPosition pos) {
        return format.format(number, result, pos);
    }

    public Number parse(String text, ParsePosition pos) {
        return format.parse(text, pos);
    }

    /**
     * Gives the pattern as it was passed in, not the pattern DecimalFormat would rebuild from the
     * parsed format.
     */
    public String toPattern() {
        return pattern;
    }

    public boolean equals(Object o) {
        // Equal by the kept pattern alone. Symbols and the wrapped format are not compared.
        return o instanceof CoreDecimalFormat && pattern.equals(((CoreDecimalFormat) o).pattern);
    }

    public int hashCode() {
        return pattern.hashCode();
    }
}
