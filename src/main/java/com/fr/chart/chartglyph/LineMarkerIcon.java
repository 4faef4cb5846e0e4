/*
 * Draws a small legend-style icon for a line series into a square whose side is chartSize. The
 * icon is a styled horizontal line through the middle, a marker at the center, or, when neither is
 * drawn, the background filling the whole square. The background, line style, marker and alpha are
 * plain properties set by the constructors, the setters or readXML, and writeXML, toJSONObject,
 * equals and clone all cover these same four values. paint reads them on every call and leaves the
 * caller's composite and paint as it found them.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

public class LineMarkerIcon implements XMLable {

    private static final long serialVersionUID = -888457366895932017L;

    public static final String XML_TAG = "LineMarkerIcon";

    /**
     * Line style code handed to GraphHelper.getStroke; 0 means no line is drawn, so paint falls
     * back to the marker or the background.
     */
    private int lineStyle = 0;

    /**
     * Serves both as the color of the middle line and, when no line or marker is drawn, as the
     * fill of the whole icon; readXML may set it from either a color attribute or a Background
     * element.
     */
    private Background background;

    /**
     * 折线标记类型
     */
    private Marker marker = null;

    /**
     * 透明度
     */
    private float alpha = 1f;

    /**
     * 构造函数
     */
    public LineMarkerIcon() {
        super();
    }

    /**
     * Stores the values through the setters; alpha keeps its default of 1, which is fully opaque.
     */
    public LineMarkerIcon(Background background, int lineStyle, Marker marker) {
        super();
        this.setBackground(background);
        this.setLineStyle(lineStyle);
        this.setMarker(marker);
    }

    /**
     * 设置透明度
     */
    public void setAlpha(float alpha) {
        // Used as the SRC_OVER factor in paint, so 0 hides the icon and 1 draws it opaque; the
        // value is stored as given, and AlphaComposite.getInstance throws IllegalArgumentException
        // when paint runs with a value outside 0 to 1.
        this.alpha = alpha;
    }

    /**
     * 获取透明度
     */
    public float getAlpha() {
        return this.alpha;
    }

    /**
     * 设置折线标记
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * 获取折线标记
     */
    public Marker getMarker() {
        return this.marker;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return this.background;
    }

    /**
     * 设置线样式
     */
    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * 获取线样式
     */
    public int getLineStyle() {
        return this.lineStyle;
    }

    /**
     * 重画
     */
    public void paint(Graphics g, int chartSize) {
        // paint requires a Graphics2D; any other Graphics fails this cast with ClassCastException.
        Graphics2D g2d = (Graphics2D) g;

        // The saved paint and composite are restored at the end, so drawing the icon does not tint
        // whatever the caller draws afterwards.
        Paint dPaint = g2d.getPaint();
        // 设定透明属性.
        Composite old = g2d.getComposite();
        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                this.getAlpha());
        g2d.setComposite(composite);

        // draw stays true only when neither the line nor the marker was painted, and that is what
        // selects the full-square background fill below.
        boolean draw = true;
        // 线样式 0 表示不画线
        if (this.getLineStyle() != 0 && this.background != null) {
            // The stroke is swapped only for the line and restored right after it, so the marker
            // is drawn with the caller's original stroke.
            Stroke dStroke = g2d.getStroke();
            g2d.setStroke(GraphHelper.getStroke(this.getLineStyle()));

            // Horizontal line across the full width at half height; for chartSize 20 it runs from
            // (0,10) to (20,10), and the background paints it with its own gradient logic.
            Line2D line2d = new Line2D.Double(0, chartSize / 2.0, chartSize, chartSize / 2.0);
            this.background.drawWithGradientLine(g2d, line2d);

            draw = false;
            g2d.setStroke(dStroke);
        }

        if (this.getMarker() != null) {
            // The marker is centered in the square, at (10,10) for chartSize 20, and is drawn over
            // the line if one was painted.
            this.getMarker().paint(g2d, chartSize / 2.0, chartSize / 2.0);
            draw = false;
        }

        // Fallback: with line style 0, or no background for a line, and no marker, the background
        // fills the rectangle from 0,0 to chartSize.
        if (draw && this.background != null) {
            this.background.paint(g2d, new Rectangle(0, 0, chartSize, chartSize));
        }

        // 恢复透明属性.
        g2d.setComposite(old);
        g2d.setPaint(dPaint);
    }

    /**
     * Called once per child element. An Attr element sets alpha (default 1) and line style
     * (default 0), and its optional color attribute, parsed as a decimal ARGB integer, becomes a
     * ColorBackground. A later Background element replaces that background, and a Marker element
     * is built by MarkerFactory.
     */
    public void readXML(XMLableReader reader) {
        String tagName;
        if (reader.isChildNode()) {
            tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                this.setAlpha(reader.getAttrAsFloat("alpha", 1.0f));
                this.setLineStyle(reader.getAttrAsInt("lineStyle", 0));
                String str = reader.getAttrAsString("color", null);
                if (str != null) {
                    // Color(int, true) keeps the top byte as alpha; a non-numeric value throws
                    // NumberFormatException out of readXML.
                    this.setBackground(ColorBackground.getInstance(new Color(Integer.parseInt(str), true)));
                }
            } else if (tagName.equals("Background")) {
                this.background = BaseXMLUtils.readBackground(reader);
            } else if (tagName.equals("Marker")) {
                this.setMarker(MarkerFactory.readMarker(reader));
            }
        }
    }

    /**
     * Writes alpha and line style as Attr attributes, then the background through BaseXMLUtils,
     * then the marker only when it is set; no color attribute is written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("alpha", this.getAlpha()).attr("lineStyle", this.getLineStyle()).end();
        BaseXMLUtils.writeBackground(writer, this.getBackground());
        if (this.getMarker() != null) {
            MarkerFactory.writeMarker(writer, this.getMarker());
        }
        writer.end();
    }


    /**
     * 覆写此方法, 判断是否相等
     *
     * @param obj 目标对象
     * @return 是否结果
     */
    public boolean equals(Object obj) {
        // Compares alpha with exact float equality, and the marker and background through
        // ComparatorUtils.equals.
        return obj instanceof LineMarkerIcon
                && ((LineMarkerIcon) obj).alpha == alpha
                && ((LineMarkerIcon) obj).lineStyle == lineStyle
                && ComparatorUtils.equals(((LineMarkerIcon) obj).marker, marker)
                && ComparatorUtils.equals(((LineMarkerIcon) obj).background, background);
    }

    /**
     * 克隆, 背景和标记一并复制
     *
     * @return 克隆对象。
     */
    public Object clone() throws CloneNotSupportedException {
        // Background and marker are cloned too, so changing them on the copy leaves this icon
        // unchanged.
        LineMarkerIcon lmi = (LineMarkerIcon) super.clone();
        if (background != null) {
            lmi.background = (Background) background.clone();
        }
        if (marker != null) {
            lmi.marker = (Marker) marker.clone();
        }
        return lmi;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject lineMarkerIconJSON = new JSONObject();
        lineMarkerIconJSON.put("lineStyle", lineStyle);
        lineMarkerIconJSON.put("alpha", alpha);
        // markerType and marker appear only when a marker is set, and background only when it is
        // non-null, so readers of this JSON must treat all three as optional.
        if (marker != null) {
            lineMarkerIconJSON.put("markerType", marker.getMarkerType());
            lineMarkerIconJSON.put("marker", marker.toJSONObject());
        }
        if (background != null) {
            lineMarkerIconJSON.put("background", ChartBaseUtils.background2JS(background));
        }
        return lineMarkerIconJSON;
    }

}
