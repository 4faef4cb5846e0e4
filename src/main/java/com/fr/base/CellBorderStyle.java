package com.fr.base;

import java.awt.Color;

/**
 * The four borders of a cell: a line style and a colour for each side.
 */
public class CellBorderStyle {

    /**
     * A new border has style 0 and a black line on every side. The setters keep whatever they are
     * given, null colours and any int style included, and nothing here checks them.
     */
    private int topStyle;
    private Color topColor = Color.black;
    private int bottomStyle;
    private Color bottomColor = Color.black;
    private int leftStyle;
    private Color leftColor = Color.black;
    private int rightStyle;
    private Color rightColor = Color.black;

    public CellBorderStyle() {
    }

    public int getTopStyle() {
        return topStyle;
    }

    public void setTopStyle(int topStyle) {
        this.topStyle = topStyle;
    }

    public Color getTopColor() {
        return topColor;
    }

    public void setTopColor(Color topColor) {
        this.topColor = topColor;
    }

    public int getBottomStyle() {
        return bottomStyle;
    }

    public void setBottomStyle(int bottomStyle) {
        this.bottomStyle = bottomStyle;
    }

    public Color getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(Color bottomColor) {
        this.bottomColor = bottomColor;
    }

    public int getLeftStyle() {
        return leftStyle;
    }

    public void setLeftStyle(int leftStyle) {
        this.leftStyle = leftStyle;
    }

    public Color getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(Color leftColor) {
        this.leftColor = leftColor;
    }

    public int getRightStyle() {
        return rightStyle;
    }

    public void setRightStyle(int rightStyle) {
        this.rightStyle = rightStyle;
    }

    public Color getRightColor() {
        return rightColor;
    }

    public void setRightColor(Color rightColor) {
        this.rightColor = rightColor;
    }
}
