package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A background of a small two-colour pattern repeated over the area (dots, lines, grid ...).
 */
public class PatternBackground extends Background {

    private static final long serialVersionUID = 1L;

    // 8x8 tiles, one row per byte, a set bit draws the foreground colour
    private static final int[][] PATTERNS = {
            {0x88, 0x00, 0x22, 0x00, 0x88, 0x00, 0x22, 0x00}, // sparse dots
            {0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55}, // checker dots
            {0xFF, 0x00, 0xFF, 0x00, 0xFF, 0x00, 0xFF, 0x00}, // horizontal lines
            {0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA}, // vertical lines
            {0x88, 0x44, 0x22, 0x11, 0x88, 0x44, 0x22, 0x11}, // diagonal lines
            {0x11, 0x22, 0x44, 0x88, 0x11, 0x22, 0x44, 0x88}, // back-diagonal lines
            {0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // grid
            {0xCC, 0xCC, 0x33, 0x33, 0xCC, 0xCC, 0x33, 0x33}, // big spots
    };

    private int patternIndex;
    private Color foreground;
    private Color background;

    public PatternBackground(int patternIndex, Color foreground, Color background) {
        // Out-of-range indexes are clamped to the first or last pattern rather than failing, so
        // getPatternIndex may differ from the argument.
        this.patternIndex = Math.max(0, Math.min(PATTERNS.length - 1, patternIndex));
        // Null colours are replaced here, so neither colour is ever null. hashCode and getImage
        // rely on that.
        this.foreground = foreground == null ? Color.black : foreground;
        this.background = background == null ? Color.white : background;
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    /**
     * One 8x8 tile of the pattern.
     */
    public BufferedImage getImage() {
        // A new tile is built on each call, so the caller may change it freely.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        int[] rows = PATTERNS[patternIndex];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Bit 0x80 is the leftmost pixel: x=0 tests the highest bit, x=7 the lowest.
                boolean on = (rows[y] & (0x80 >> x)) != 0;
                image.setRGB(x, y, (on ? foreground : background).getRGB());
            }
        }
        return image;
    }

    public void paint(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        // The anchor is at 0,0 in user space, so the pattern lines up across neighbouring areas
        // wherever the shape lies. Only the paint is changed and restored.
        g2d.setPaint(new TexturePaint(getImage(), new Rectangle(0, 0, 8, 8)));
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    protected Paint getLinePaint(Shape shape) {
        return foreground;
    }

    public JSONObject toJSONObject() throws JSONException {
        return super.toJSONObject().put("patternIndex", patternIndex)
                .put("foreground", ColorBackground.toHex(foreground))
                .put("background", ColorBackground.toHex(background));
    }

    public boolean equals(Object o) {
        if (!(o instanceof PatternBackground)) {
            return false;
        }
        PatternBackground p = (PatternBackground) o;
        return patternIndex == p.patternIndex && ComparatorUtils.equals(foreground, p.foreground)
                && ComparatorUtils.equals(background, p.background);
    }

    /**
     * Agrees with equals: equal index and colours give equal hashes.
     */
    public int hashCode() {
        return patternIndex * 31 + foreground.hashCode() + background.hashCode();
    }
}
