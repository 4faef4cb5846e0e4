package com.fr.web.attr;

import com.fr.report.web.Printer;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The browser settings of a template (or, kept by ConfigManager, of the whole server): the title
 * of its pages, the printer, and the toolbars and behaviour of the paged, analysis (view) and
 * write modes. A setting left null falls back to the server's.
 */
public class ReportWebAttr implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ReportWebAttr";

    private String title;
    private Printer printer;
    private WebPage webPage;
    private WebView webView;
    private WebWrite webWrite;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public WebPage getWebPage() {
        return webPage;
    }

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebWrite getWebWrite() {
        return webWrite;
    }

    public void setWebWrite(WebWrite webWrite) {
        this.webWrite = webWrite;
    }

    /** Reads the title (the Title element or title attribute), the printers and the three modes' settings. */
    public void readXML(XMLableReader reader) {
        // The title attribute is applied only when present, so a missing one leaves the title
        // already held.
        if (reader.isAttr()) {
            String t = reader.getAttrAsString("title", null);
            if (t != null) {
                this.title = t;
            }
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // The Title element and the title attribute set the same field, so whichever is read
            // later wins.
            if ("Title".equals(tag)) {
                this.title = reader.getElementValue();
            } else if ("PrinterList".equals(tag)) {
                this.printer = (Printer) reader.readXMLObject(new Printer());
            } else if ("WebPageContent".equals(tag)) {
                this.webPage = (WebPage) reader.readXMLObject(new WebPage());
            } else if ("WebViewContent".equals(tag)) {
                this.webView = (WebView) reader.readXMLObject(new WebView());
            } else if ("WebWriteContent".equals(tag)) {
                this.webWrite = (WebWrite) reader.readXMLObject(new WebWrite());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (title != null) {
            // The title is always written as an attribute and never as a Title element.
            writer.attr("title", title);
        }
        // Parts are written in this order: printer, paged, view, write. Null parts are left out,
        // so reading the XML back leaves them null and they fall back to the server's settings.
        XMLable[] parts = {printer, webPage, webView, webWrite};
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null) {
                parts[i].writeXML(writer);
            }
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow: the clone shares the printer and the three mode settings with this
        // object.
        return super.clone();
    }
}
