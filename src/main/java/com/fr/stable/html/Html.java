package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * A piece of HTML that can write itself out.
 */
public interface Html {

    /**
     * Writes this piece as HTML text.
     */
    void writeHtml(PrintWriter writer);
}
