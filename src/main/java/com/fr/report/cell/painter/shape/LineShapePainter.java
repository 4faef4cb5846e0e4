package com.fr.report.cell.painter.shape;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * A diagonal line across the cell: from bottom left to top right (positive), else from top left
 * to bottom right.
 */
public class LineShapePainter extends ShapePainter {

    private static final long serialVersionUID = 1L;

    private boolean positiveArrow = true;

    public LineShapePainter() {
    }

    public LineShapePainter(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    public boolean isPositiveArrow() {
        return positiveArrow;
    }

    public void setPositiveArrow(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    protected Shape createShape(int width, int height) {
        // Ends on the last pixel inside the cell. In a 100 x 20 cell the positive line runs from
        // (0, 19) to (99, 0).
        return positiveArrow ? new Line2D.Double(0, height - 1, width - 1, 0) : new Line2D.Double(0, 0, width - 1, height - 1);
    }

    protected boolean isFilled() {
        // No background is painted for a line; only the stroke is drawn.
        return false;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Line".equals(reader.getTagName())) {
            // A missing attribute gives the positive line, as a new painter does.
            positiveArrow = reader.getAttrAsBoolean("positive", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Line").attr("positive", positiveArrow).end();
    }
}
