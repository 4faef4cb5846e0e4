package com.fr.base.headerfooter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time the page is made at, in the element's pattern (HH:mm:ss by default).
 */
public class TimeHFElement extends TextHFElement {

    private static final long serialVersionUID = 1L;

    public TimeHFElement() {
        super("HH:mm:ss");
    }

    public TimeHFElement(String pattern) {
        super(pattern);
    }

    public String toString() {
        // The text is the pattern, and an invalid one makes SimpleDateFormat throw. The time is
        // read again on every call.
        return new SimpleDateFormat(getText()).format(new Date());
    }
}
