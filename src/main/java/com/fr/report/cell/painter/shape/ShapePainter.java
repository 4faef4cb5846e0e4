package com.fr.report.cell.painter.shape;

import com.fr.base.AbstractPainter;
import com.fr.base.Style;
import com.fr.general.Background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A shape filling a cell: filled with the cell's background, drawn in its font colour. This one is
 * a rectangle; the subclasses give other shapes.
 */
public class ShapePainter extends AbstractPainter {

    private static final long serialVersionUID = 1L;

    /**
     * The shape in a cell of width x height pixels.
     */
    protected Shape createShape(int width, int height) {
        // Stops one short of the size so the outline falls on the last pixel. A 50 x 20 cell gives
        // a rectangle from 0 to 49 across and 0 to 19 down.
        return new Rectangle2D.Double(0, 0, width - 1, height - 1);
    }

    /**
     * Whether the shape is filled (a line isn't).
     */
    protected boolean isFilled() {
        return true;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        // The Graphics must be a Graphics2D.
        Graphics2D g2 = (Graphics2D) g;
        Shape shape = createShape(width, height);
        // Without a style, the default style gives background and colour.
        Style s = style == null ? Style.DEFAULT_STYLE : style;
        Background bg = s.getBackground();
        // The background is painted first, so the outline is drawn on top of it.
        if (isFilled() && bg != null) {
            bg.paint(g2, shape);
        }
        Color old = g2.getColor();
        Color fg = s.getFRFont() == null ? null : s.getFRFont().getForeground();
        // Black when there is no font or the font has no colour.
        g2.setColor(fg == null ? Color.black : fg);
        g2.draw(shape);
        // Puts back the caller's colour for later painting.
        g2.setColor(old);
    }
}
