package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell shows and prints: print its content/background/zero values, show the value as HTML,
 * as an image or as a download, how the row or column adjusts to the content, and a tooltip.
 */
public class CellGUIAttr implements XMLable, FCloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One shared instance whose setters are public; changing it changes it for every holder, so
     * clone it before changing it.
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    /**
     * The values stored in adjustMode. ADJUST_MODE_DEFAULT is not the start value; new objects
     * start at ADJUST_MODE_HEIGHT.
     */
    public static final int ADJUST_MODE_NO = 0;
    public static final int ADJUST_MODE_HEIGHT = 1;
    public static final int ADJUST_MODE_WIDTH = 2;
    public static final int ADJUST_MODE_DEFAULT = 3;

    private boolean printContent = true;
    private boolean printBackground = true;
    private boolean printZeroValue = true;
    private boolean previewContent = true;
    private boolean previewBackground = true;
    private boolean showAsHTML = false;
    private boolean showAsImage = false;
    private boolean showAsDownload = false;
    private String fileName = null;
    private int adjustMode = ADJUST_MODE_HEIGHT;
    private String tooltipText = null;

    public boolean isPrintContent() {
        return printContent;
    }

    public void setPrintContent(boolean printContent) {
        this.printContent = printContent;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public boolean isPrintZeroValue() {
        return printZeroValue;
    }

    public void setPrintZeroValue(boolean printZeroValue) {
        this.printZeroValue = printZeroValue;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(boolean previewContent) {
        this.previewContent = previewContent;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public void setPreviewBackground(boolean previewBackground) {
        this.previewBackground = previewBackground;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public void setShowAsHTML(boolean showAsHTML) {
        this.showAsHTML = showAsHTML;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public boolean isShowAsDownload() {
        return showAsDownload;
    }

    public void setShowAsDownload(boolean showAsDownload) {
        this.showAsDownload = showAsDownload;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(int adjustMode) {
        this.adjustMode = adjustMode;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            printContent = reader.getAttrAsBoolean("printContent", true);
            printBackground = reader.getAttrAsBoolean("printBackground", true);
            printZeroValue = reader.getAttrAsBoolean("printZeroValue", true);
            previewContent = reader.getAttrAsBoolean("previewContent", true);
            previewBackground = reader.getAttrAsBoolean("previewBackground", true);
            showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
            showAsImage = reader.getAttrAsBoolean("showAsImage", false);
            showAsDownload = reader.getAttrAsBoolean("showAsDownload", false);
            fileName = reader.getAttrAsString("fileName", null);
            // The attribute is spelt "adjustmode" in lower case, as writeXML writes it. The
            // tooltip is stored as "tooltip"; both names must stay the same on both sides.
            adjustMode = reader.getAttrAsInt("adjustmode", ADJUST_MODE_HEIGHT);
            tooltipText = reader.getAttrAsString("tooltip", null);
        }
    }

    /**
     * Writes a CellGUIAttr element holding the settings that differ from the defaults.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Boolean attributes appear only when they are not the default, so the true-by-default
        // flags are written as false and the others as true.
        writer.startTAG("CellGUIAttr");
        if (!printContent) {
            writer.attr("printContent", false);
        }
        if (!printBackground) {
            writer.attr("printBackground", false);
        }
        if (!printZeroValue) {
            writer.attr("printZeroValue", false);
        }
        if (!previewContent) {
            writer.attr("previewContent", false);
        }
        if (!previewBackground) {
            writer.attr("previewBackground", false);
        }
        if (showAsHTML) {
            writer.attr("showAsHTML", true);
        }
        if (showAsImage) {
            writer.attr("showAsImage", true);
        }
        if (showAsDownload) {
            writer.attr("showAsDownload", true);
        }
        if (fileName != null) {
            writer.attr("fileName", fileName);
        }
        // Only an adjust mode other than ADJUST_MODE_HEIGHT is written, matching the default in
        // readXML.
        if (adjustMode != ADJUST_MODE_HEIGHT) {
            writer.attr("adjustmode", adjustMode);
        }
        if (tooltipText != null) {
            writer.attr("tooltip", tooltipText);
        }
        writer.end();
    }

    /**
     * All fields are primitives or strings, so the copy changes independently of the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr o = (CellGUIAttr) obj;
        return printContent == o.printContent && printBackground == o.printBackground
                && printZeroValue == o.printZeroValue && previewContent == o.previewContent
                && previewBackground == o.previewBackground
                && showAsHTML == o.showAsHTML && showAsImage == o.showAsImage && showAsDownload == o.showAsDownload
                && adjustMode == o.adjustMode && ComparatorUtils.equals(fileName, o.fileName)
                && ComparatorUtils.equals(tooltipText, o.tooltipText);
    }

    /**
     * Uses only fields that equals compares. Collisions are allowed: adjust mode 1 with HTML gives
     * 1 + 2 = 3, the same as adjust mode 3 alone.
     */
    public int hashCode() {
        return adjustMode + (showAsHTML ? 2 : 0) + (showAsImage ? 4 : 0);
    }
}
