package com.fr.base.headerfooter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date the page is made on, in the element's pattern (yyyy-MM-dd by default).
 */
public class DateHFElement extends TextHFElement {

    private static final long serialVersionUID = 1L;

    public DateHFElement() {
        super("yyyy-MM-dd");
    }

    public DateHFElement(String pattern) {
        super(pattern);
    }

    public String toString() {
        // The text is the pattern, and an invalid one makes SimpleDateFormat throw. A new
        // formatter on each call avoids sharing one between threads, since it is not thread-safe.
        return new SimpleDateFormat(getText()).format(new Date());
    }
}
