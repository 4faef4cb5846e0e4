package com.fr.page;

import java.io.OutputStream;

/**
 * Writes pages to print as XML for the print client.
 */
public interface PageXmlProvider {

    /** Writes the pages (their papers) as XML to the stream. */
    void xmlizable4SinglePage(BaseSinglePagePrintable[] printables, OutputStream out) throws Exception;
}
