package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * Settings of the analysis (view) page of a report.
 */
public class WebView extends WebContent {

    private static final long serialVersionUID = 1L;

    /**
     * Only the element name is its own; listeners and toolbars are written and read by WebContent.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WebViewContent");
        super.writeXML(writer);
        writer.end();
    }
}
