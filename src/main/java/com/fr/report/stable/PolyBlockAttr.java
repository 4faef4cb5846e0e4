package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a block of a free-layout (poly) sheet keeps its size when its content grows: a frozen width
 * or height keeps the block's own.
 */
public class PolyBlockAttr implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean freezeWidth = false;
    private boolean freezeHeight = false;

    public boolean isFreezeWidth() {
        return freezeWidth;
    }

    public void setFreezeWidth(boolean freezeWidth) {
        this.freezeWidth = freezeWidth;
    }

    public boolean isFreezeHeight() {
        return freezeHeight;
    }

    public void setFreezeHeight(boolean freezeHeight) {
        this.freezeHeight = freezeHeight;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            freezeWidth = reader.getAttrAsBoolean("freezeWidth", false);
            freezeHeight = reader.getAttrAsBoolean("freezeHeight", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PolyBlockAttr").attr("freezeWidth", freezeWidth).attr("freezeHeight", freezeHeight).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof PolyBlockAttr && freezeWidth == ((PolyBlockAttr) obj).freezeWidth
                && freezeHeight == ((PolyBlockAttr) obj).freezeHeight;
    }

    public int hashCode() {
        return (freezeWidth ? 1 : 0) + (freezeHeight ? 2 : 0);
    }
}
