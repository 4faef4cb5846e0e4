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

    /** Reads the title (the Title element or title attribute). */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String t = reader.getAttrAsString("title", null);
            if (t != null) {
                this.title = t;
            }
        } else if (reader.isChildNode() && "Title".equals(reader.getTagName())) {
            this.title = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (title != null) {
            writer.attr("title", title);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
