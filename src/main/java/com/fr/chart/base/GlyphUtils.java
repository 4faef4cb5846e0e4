package com.fr.chart.base;

import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import com.fr.base.DoubleDimension2D;

/**
 * Measuring and drawing chart texts with their TextAttr.
 */
public class GlyphUtils {

    /**
     * Identity transform, antialiasing and fractional metrics: measuring does not depend on any
     * Graphics, so measured and drawn widths can differ slightly.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private GlyphUtils() {
    }

    public static Font getFont(TextAttr attr) {
        FRFont font = attr == null ? null : attr.getFRFont();
        // A missing attr or font falls back to the default FRFont.
        return font == null ? FRFont.getInstance() : font;
    }

    /**
     * Width and height of the text, lines split at "\n" or the label line break, without rotation.
     */
    public static Dimension2D calculateTextDimensionWithNoRotation(String text, TextAttr attr, int textStyle) {
        if (text == null || text.length() == 0) {
            return new DoubleDimension2D(0, 0);
        }
        Font font = getFont(attr);
        String[] lines = splitLines(text);
        double width = 0;
        // Every line gets the height of "Ag", covering ascent and descent, whatever its own
        // letters.
        double lineHeight = font.getLineMetrics("Ag", FRC).getHeight();
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, font.getStringBounds(lines[i], FRC).getWidth());
        }
        return new DoubleDimension2D(width, lineHeight * lines.length);
    }

    /**
     * The size of the box the text takes when drawn with its rotation.
     */
    public static Dimension2D calculateTextDimension(String text, TextAttr attr) {
        Dimension2D dim = calculateTextDimensionWithNoRotation(text, attr, 0);
        int rotation = attr == null ? 0 : attr.getRotation();
        if (rotation == 0) {
            return dim;
        }
        double angle = Math.toRadians(rotation);
        // Bounding box of the rotated rectangle: 100 x 20 at 90 degrees gives 20 x 100, at 45
        // degrees about 84.9 x 84.9.
        double w = Math.abs(dim.getWidth() * Math.cos(angle)) + Math.abs(dim.getHeight() * Math.sin(angle));
        double h = Math.abs(dim.getWidth() * Math.sin(angle)) + Math.abs(dim.getHeight() * Math.cos(angle));
        return new DoubleDimension2D(w, h);
    }

    public static String[] splitLines(String text) {
        // The label break becomes a newline first; split drops trailing empty lines, so "a<br>" is
        // one line and a text of only breaks has none.
        return text.replace(AttrContents.RelineSeparation, "\n").split("\n");
    }

    /**
     * Draws the text centred in the bounds, with the font, colour and rotation of the attr.
     */
    public static void drawStrings(Graphics g, String text, TextAttr attr, Rectangle2D bounds) {
        if (text == null || text.length() == 0 || bounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Font oldFont = g2d.getFont();
        Color oldColor = g2d.getColor();
        AffineTransform oldTransform = g2d.getTransform();
        FRFont font = attr == null || attr.getFRFont() == null ? FRFont.getInstance() : attr.getFRFont();
        g2d.setFont(font);
        g2d.setColor(font.getForeground() == null ? Color.black : font.getForeground());
        Dimension2D dim = calculateTextDimensionWithNoRotation(text, attr, 0);
        // Translating to the centre first makes the rotation turn the text about the middle of the
        // bounds.
        g2d.translate(bounds.getCenterX(), bounds.getCenterY());
        int rotation = attr == null ? 0 : attr.getRotation();
        if (rotation != 0) {
            // The angle is negated: on the y-down screen a positive rotation then turns the text
            // counter-clockwise.
            g2d.rotate(-Math.toRadians(rotation));
        }
        FontMetrics fm = g2d.getFontMetrics();
        String[] lines = splitLines(text);
        // Line heights come from the fixed measuring context, while widths below come from the
        // graphics' own metrics.
        double lineHeight = dim.getHeight() / lines.length;
        double y = -dim.getHeight() / 2;
        for (int i = 0; i < lines.length; i++) {
            double lw = fm.getStringBounds(lines[i], g2d).getWidth();
            // Each line is centred on its own width, with its baseline at its top plus the ascent.
            g2d.drawString(lines[i], (float) (-lw / 2), (float) (y + fm.getAscent()));
            y += lineHeight;
        }
        // Transform, colour and font are restored so later drawing is neither rotated nor
        // restyled.
        g2d.setTransform(oldTransform);
        g2d.setColor(oldColor);
        g2d.setFont(oldFont);
    }
}
