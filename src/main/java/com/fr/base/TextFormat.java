package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The "text" format of a cell: values are shown as their plain text and never converted.
 */
public class TextFormat extends Format {

    private static final long serialVersionUID = 1L;

    private static final TextFormat INSTANCE = new TextFormat();

    /**
     * Public so the XML reader can make one by class name; getInstance gives the shared one.
     */
    public TextFormat() {
    }

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(obj == null ? "" : obj.toString());
    }

    /**
     * The rest of the text from the position, as it is.
     */
    public Object parseObject(String source, ParsePosition pos) {
        // The index must be within the text; past its end substring throws.
        String s = source.substring(pos.getIndex());
        // All of the rest is taken. On an empty text the index stays 0, so parseObject(String)
        // throws a ParseException.
        pos.setIndex(source.length());
        return s;
    }

    /**
     * No state, so every TextFormat is equal to every other; hashCode agrees.
     */
    public boolean equals(Object o) {
        return o instanceof TextFormat;
    }

    public int hashCode() {
        return TextFormat.class.hashCode();
    }

    // the single instance stays single after deserialising
    private Object readResolve() {
        return INSTANCE;
    }
}
