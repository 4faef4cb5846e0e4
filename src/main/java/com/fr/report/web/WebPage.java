package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the page-by-page view of a report: page in the middle of the browser, full styles in
 * each td, pages as images, and the style sheets and scripts the page loads.
 */
public class WebPage extends WebContent {

    private static final long serialVersionUID = 1L;

    /**
     * These defaults match those in readXML, so missing attributes read back as a new object's
     * values.
     */
    private boolean viewAtCenter = true;
    private boolean tdHeavy = false;
    private boolean paintModel = false;
    private String[] importedCss = new String[0];
    private String[] importedJs = new String[0];

    public boolean isViewAtCenter() {
        return viewAtCenter;
    }

    public void setViewAtCenter(boolean viewAtCenter) {
        this.viewAtCenter = viewAtCenter;
    }

    public boolean isTDHeavy() {
        return tdHeavy;
    }

    public void setTDHeavy(boolean tdHeavy) {
        this.tdHeavy = tdHeavy;
    }

    public boolean isPaintModel() {
        return paintModel;
    }

    public void setPaintModel(boolean paintModel) {
        this.paintModel = paintModel;
    }

    public String[] getImportedCss() {
        return importedCss;
    }

    public void setImportedCss(String[] importedCss) {
        // Null becomes an empty array, because writeImports reads its length.
        this.importedCss = importedCss == null ? new String[0] : importedCss;
    }

    public String[] getImportedJs() {
        return importedJs;
    }

    public void setImportedJs(String[] importedJs) {
        this.importedJs = importedJs == null ? new String[0] : importedJs;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            viewAtCenter = reader.getAttrAsBoolean("isViewAtCenter", true);
            tdHeavy = reader.getAttrAsBoolean("isTDHeavy", false);
            paintModel = reader.getAttrAsBoolean("isPaintModel", false);
            // The attribute pass sets only the flags. The import lists and listeners come from
            // child elements.
            return;
        }
        String tag = reader.getTagName();
        // Both lists use the child tag "Import"; only the parent tag tells them apart.
        if ("CSSImport".equals(tag) || "JSImport".equals(tag)) {
            final List<String> list = new ArrayList<String>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Import".equals(r.getTagName()) && r.getElementValue() != null) {
                        list.add(r.getElementValue());
                    }
                }
            });
            if ("CSSImport".equals(tag)) {
                // Replaces rather than appends, so a second CSSImport element overrides the first.
                importedCss = list.toArray(new String[list.size()]);
            } else {
                importedJs = list.toArray(new String[list.size()]);
            }
        } else {
            // Listeners and ToolBarManager elements are left to WebContent.
            super.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attributes go on the start tag before any child element is written.
        writer.startTAG("WebPageContent").attr("isViewAtCenter", viewAtCenter).attr("isTDHeavy", tdHeavy)
                .attr("isPaintModel", paintModel);
        writeImports(writer, "CSSImport", importedCss);
        writeImports(writer, "JSImport", importedJs);
        super.writeXML(writer);
        writer.end();
    }

    private static void writeImports(XMLPrintWriter writer, String tag, String[] imports) {
        // An empty list writes no element. Reading then leaves the field at its empty default.
        if (imports.length == 0) {
            return;
        }
        writer.startTAG(tag);
        for (int i = 0; i < imports.length; i++) {
            writer.startTAG("Import").textNode(imports[i]).end();
        }
        writer.end();
    }
}
