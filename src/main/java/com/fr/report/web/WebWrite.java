package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * Settings of the write (fill-in) page of a report: the colour of the selected cell, whether
 * leaving the page with unsaved changes asks first, and where the sheet tabs sit (0 bottom, 1 top).
 */
public class WebWrite extends WebContent {

    private static final long serialVersionUID = 1L;

    private Color selectedColor;
    private boolean unloadCheck = true;
    private int sheetPosition = 0;

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * The selected cell's colour as the browser writes it (#rrggbb); null when none is set.
     */
    public String getColor() {
        // The mask drops alpha and %06x pads to six digits. Color(0,0,255) has getRGB 0xff0000ff,
        // giving "#0000ff".
        return selectedColor == null ? null : String.format("#%06x", selectedColor.getRGB() & 0xffffff);
    }

    public boolean isUnloadCheck() {
        return unloadCheck;
    }

    public void setUnloadCheck(boolean unloadCheck) {
        this.unloadCheck = unloadCheck;
    }

    public int getSheetPosition() {
        return sheetPosition;
    }

    public void setSheetPosition(int sheetPosition) {
        this.sheetPosition = sheetPosition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            selectedColor = reader.getAttrAsColor("selectedColor", null);
            unloadCheck = reader.getAttrAsBoolean("unloadCheck", true);
            // These defaults match the field initialisers, so a bare element reads back as a new
            // object.
            sheetPosition = reader.getAttrAsInt("sheetPosition", 0);
        } else {
            super.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WebWriteContent").attr("unloadCheck", unloadCheck).attr("sheetPosition", sheetPosition);
        // Omitted when unset, so reading falls back to the null default.
        if (selectedColor != null) {
            // Written as the full getRGB int, alpha included.
            writer.attr("selectedColor", selectedColor.getRGB());
        }
        super.writeXML(writer);
        writer.end();
    }
}
