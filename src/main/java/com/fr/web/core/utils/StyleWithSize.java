package com.fr.web.core.utils;

import com.fr.base.Style;

import java.awt.Dimension;

/**
 * A cell style with the size (pixels) of the cell it is drawn in.
 */
public class StyleWithSize {

    private final Style style;
    /**
     * Width and height can change after construction, but the style cannot.
     */
    private int width;
    private int height;

    public StyleWithSize(Style style, int width, int height) {
        // A null style becomes the default style, so getStyle never returns null.
        this.style = style == null ? Style.DEFAULT_STYLE : style;
        this.width = width;
        this.height = height;
    }

    public Style getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public Dimension getDimension() {
        return new Dimension(width, height);
    }
}
