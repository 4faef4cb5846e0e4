package com.fr.general;

import java.awt.Color;
import java.awt.Font;

/**
 * A font of a report: a java.awt.Font in points plus colour, underline line style, strikethrough,
 * shadow, superscript and subscript. Instances are immutable; the apply* methods return copies.
 */
public class FRFont extends Font {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_NAME = "SimSun";
    private static final float DEFAULT_SIZE = 9F;

    private Color foreground = Color.black;
    // line style of the underline (0 for none), as border line styles
    private int underline = 0;
    private boolean strikethrough = false;
    private boolean shadow = false;
    private boolean superscript = false;
    private boolean subscript = false;

    /**
     * Only the factories construct instances, so the extra fields are set once, right after
     * construction, and never change afterwards.
     */
    private FRFont(Font font) {
        super(font);
    }

    /**
     * The default font: plain 9 pt.
     */
    public static FRFont getInstance() {
        return getInstance(DEFAULT_NAME, Font.PLAIN, DEFAULT_SIZE);
    }

    public static FRFont getInstance(String name, int style, float size) {
        return getInstance(name, style, size, Color.black, 0, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        // The Font constructor takes only an int size, so the font is made at 1 pt and then
        // derived to keep fractional sizes: 10.5 stays 10.5, not 10.
        FRFont font = new FRFont(new Font(name, style, 1).deriveFont(size));
        // A null colour becomes black, so getForeground never returns null for a font made here.
        font.foreground = foreground == null ? Color.black : foreground;
        font.underline = underline;
        font.strikethrough = strikethrough;
        font.shadow = shadow;
        font.superscript = superscript;
        font.subscript = subscript;
        return font;
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isSubscript() {
        return subscript;
    }

    public FRFont applyName(String name) {
        // Each apply method copies every other attribute unchanged, so a chain of them changes
        // only what it names.
        return getInstance(name, getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyStyle(int style) {
        return getInstance(getName(), style, getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applySize(float size) {
        return getInstance(getName(), getStyle(), size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyForeground(Color color) {
        return getInstance(getName(), getStyle(), getSize2D(), color, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyUnderline(int line) {
        return getInstance(getName(), getStyle(), getSize2D(), foreground, line, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyStrikethrough(boolean value) {
        return getInstance(getName(), getStyle(), getSize2D(), foreground, underline, value, shadow, superscript, subscript);
    }

    /**
     * The font to draw with at a resolution: Java2D sizes fonts in pixels, so points become
     * size * resolution / 72 pixels (9 pt gives 12 px at 96 dpi). Superscript and subscript
     * text is drawn at two thirds of the size.
     */
    public Font applyResolutionNP(int resolution) {
        // For example, 12 pt at 72 dpi stays 12 px; at 144 dpi it becomes 24 px, and 16 px if
        // superscript.
        float size = getSize2D() * resolution / 72F;
        if (superscript || subscript) {
            size = size * 2F / 3F;
        }
        // The result's size is in pixels, not points, so applying a resolution to it again would
        // scale it twice.
        return getInstance(getName(), getStyle(), size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public boolean equals(Object o) {
        // The java.awt.Font part (name, style, size and the rest Font compares) must match before
        // the extra attributes are compared.
        if (!(o instanceof FRFont) || !super.equals(o)) {
            return false;
        }
        FRFont f = (FRFont) o;
        return ComparatorUtils.equals(foreground, f.foreground) && underline == f.underline
                && strikethrough == f.strikethrough && shadow == f.shadow
                && superscript == f.superscript && subscript == f.subscript;
    }

    public int hashCode() {
        // Only fields that equals also compares are hashed, so equal fonts always hash alike; the
        // flags left out only add collisions.
        return super.hashCode() * 31 + (foreground == null ? 0 : foreground.hashCode()) + underline;
    }

    public String toString() {
        return "FRFont[name=" + getName() + ",style=" + getStyle() + ",size=" + getSize2D()
                + ",foreground=" + foreground + ",underline=" + underline + "]";
    }
}
