package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * Text written into HTML as it is; callers encode it first when it must be escaped.
 */
public class TextHtml implements Html {

    private String text;

    public TextHtml(String text) {
        this.text = text;
    }

    /**
     * A null text writes nothing here and reads as the empty string in toString.
     */
    public void writeHtml(PrintWriter writer) {
        if (text != null) {
            writer.write(text);
        }
    }

    public String toString() {
        return text == null ? "" : text;
    }
}
