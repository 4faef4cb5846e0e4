package com.fr.base;

import com.fr.stable.xml.XMLable;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * A cell value that draws itself (a sub-report, a chart, a barcode ...) instead of being shown as text.
 */
public interface Painter extends XMLable, Serializable {

    /**
     * Draws the value into a cell of the given size in pixels at the resolution (dots per inch),
     * with the cell's style.
     */
    void paint(Graphics g, int width, int height, int resolution, Style style);
}
