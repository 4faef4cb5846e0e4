package com.fr.report.cell.painter.shape;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An oval filling the cell.
 */
public class OvalShapePainter extends ShapePainter {

    private static final long serialVersionUID = 1L;

    protected Shape createShape(int width, int height) {
        // width - 1 and height - 1 keep the outline on the cell's last pixel.
        return new Ellipse2D.Double(0, 0, width - 1, height - 1);
    }
}
