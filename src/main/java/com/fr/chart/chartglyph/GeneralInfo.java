package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.chart.base.Shadow;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * The look every chart part shares: background, border, rounded corners, opacity, shadow.
 */
public class GeneralInfo implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "GI";
    /**
     * Corner arc width and height, in pixels, for rounded rectangles.
     */
    private static final double ROUND = 10;

    private Background background;
    private int borderStyle = 0;
    private Color borderColor = Color.black;
    private boolean isRoundBorder = false;
    private float alpha = 1.0f;
    private boolean shadow = false;

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setRoundBorder(boolean isRoundBorder) {
        this.isRoundBorder = isRoundBorder;
    }

    public boolean isRoundBorder() {
        return isRoundBorder;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean isShadow() {
        return shadow;
    }

    /**
     * Takes all settings of another general info (a chart part copying its model's look).
     */
    public void setGeneralInfo(GeneralInfo info) {
        // Null leaves every setting unchanged. The background object is shared, not copied as in
        // clone.
        if (info == null) {
            return;
        }
        this.background = info.background;
        this.borderStyle = info.borderStyle;
        this.borderColor = info.borderColor;
        this.isRoundBorder = info.isRoundBorder;
        this.alpha = info.alpha;
        this.shadow = info.shadow;
    }

    /**
     * The outline used for the fill: the rectangle rounded when round borders are on.
     */
    public Shape getOutline(Shape shape) {
        // Only rectangles get rounded; other shapes are used as given.
        if (isRoundBorder && shape instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) shape;
            return new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight(), ROUND, ROUND);
        }
        return shape;
    }

    /**
     * Fills the shape with the background (with shadow and opacity) and draws the border.
     */
    public void paint(Graphics g, Shape shape) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Shape outline = getOutline(shape);
        // Order matters: shadow underneath, then the background, then the border on top.
        if (shadow) {
            new Shadow().paint(g2d, outline);
        }
        if (background != null) {
            Composite old = g2d.getComposite();
            // Opacity applies only to the background and is clamped at 0. At 1 or above the
            // composite is left alone.
            if (alpha < 1f) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
            }
            background.paint(g2d, outline);
            // The composite is restored so the border and later painting are not faded.
            g2d.setComposite(old);
        }
        // The border is drawn even when there is no background.
        paintBorder(g2d, outline);
    }

    public void paintBorder(Graphics g, Shape shape) {
        // Border style 0 means no border; a null colour also skips it.
        if (borderStyle != 0 && borderColor != null && shape != null) {
            Color old = g.getColor();
            g.setColor(borderColor);
            GraphHelper.draw(g, shape, borderStyle);
            g.setColor(old);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("borderStyle", borderStyle);
        jo.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
        jo.put("isRoundBorder", isRoundBorder);
        jo.put("alpha", alpha);
        jo.put("shadow", shadow);
        if (background != null) {
            jo.put("background", background.toJSONObject());
        }
        return jo;
    }

    /**
     * Called for each child node. Unknown tags are ignored, and missing attributes take the field
     * defaults.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("AttrBackground".equals(tag)) {
            reader.readXMLObject(child -> {
                if (child.isChildNode() && "Background".equals(child.getTagName())) {
                    background = BaseXMLUtils.readBackground(child);
                }
            });
        } else if ("AttrBorder".equals(tag)) {
            borderStyle = reader.getAttrAsInt("borderStyle", 0);
            borderColor = reader.getAttrAsColor("borderColor", Color.black);
            isRoundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
        } else if ("AttrAlpha".equals(tag)) {
            alpha = reader.getAttrAsFloat("alpha", 1.0f);
            shadow = reader.getAttrAsBoolean("shadow", false);
        }
    }

    /**
     * Tag and attribute names must match those readXML looks for.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("AttrBackground");
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
        writer.startTAG("AttrBorder").attr("borderStyle", borderStyle).attr("isRoundBorder", isRoundBorder);
        // The colour is written as an int from getRGB. When it is null the attribute is left out,
        // so reading it back gives black.
        if (borderColor != null) {
            writer.attr("borderColor", borderColor.getRGB());
        }
        writer.end();
        writer.startTAG("AttrAlpha").attr("alpha", alpha).attr("shadow", shadow).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        GeneralInfo cloned = (GeneralInfo) super.clone();
        // Only the background needs copying; colours and primitives are immutable or values.
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof GeneralInfo)) {
            return false;
        }
        GeneralInfo info = (GeneralInfo) o;
        // Alpha is compared exactly, so any float difference makes the two unequal.
        return ComparatorUtils.equals(info.background, background) && info.borderStyle == borderStyle
                && ComparatorUtils.equals(info.borderColor, borderColor) && info.isRoundBorder == isRoundBorder
                && info.alpha == alpha && info.shadow == shadow;
    }
}
