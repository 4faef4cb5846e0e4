/*
 * Abstract base for chart point symbols, holding a size (default 5) and a Background fill.
 * Subclasses do the drawing in paintMarker and report their type string through getMarkerType.
 * paint saves the Graphics2D paint, calls paintMarker only when a background is set, then restores
 * the paint. The XML and JSON forms carry size and background, and the string constants are the
 * type names that MarkerFactory uses as keys.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * 描点接口
 */
public abstract class Marker implements XMLable {
    private static final long serialVersionUID = 6913605407851388493L;

    public static final String XML_TAG = "Marker";

    /**
     * Falls back to 5 again whenever readXML finds a Style element without a size attribute.
     */
    protected double size = 5;

    /**
     * 圆形图标
     */
    public static final String ROUND_M = "RoundMarker";
    /**
     * 实心圆形图标
     */
    public static final String ROUND_FM = "RoundFilledMarker";
    /**
     * 实心方形图标
     */
    public static final String SUEARE_FM = "SquareFilledMarker";
    /**
     * 实心三角形图标
     */
    public static final String TRI_FM = "TriangleFilledMarker";
    /**
     * 实心菱形图标
     */
    public static final String DIAMOND_FM = "DiamondFilledMarker";
    /**
     * 叉形图标
     */
    public static final String CORSS_M = "CrossMarker";
    /**
     * 加号图标
     */
    public static final String PLUSSIGN_M = "PlusSignMarker";
    /**
     * 实心圆形图标
     */
    public static final String CIRCLE_FM = "CircleFilledMarker";
    /**
     * 减号图标
     */
    public static final String MINUSSIGN_M = "MinusSignMarker";
    /**
     * 菱形图标
     */
    public static final String DIAMON_M = "DiamondMarker";
    /**
     * 方形图标
     */
    public static final String SQUARE_M = "SquareMarker";
    /**
     * 三角形图标
     */
    public static final String TRIANGLE_M = "TriangleMarker";
    /**
     * 圆形图标
     */
    public static final String CIRCLE_M = "CircleMarker";
    /**
     * 对等符号
     */
    public static final String ALLEQUAL_M = "AllEqualMarker";
    /**
     * 顺时针的线图标
     */
    public static final String CLOCKLINE_M = "ClockLineMarker";
    /**
     * 逆时针的线图标
     */
    public static final String ANTICLOCKLINE_M = "AntiClockLineMarker";
    /**
     * 星星形图标
     */
    public static final String STAR_M = "StarMarker";
    /**
     * X图标
     */
    public static final String X_M = "XMarker";
    /**
     * 空图标
     */
    public static final String NULL_M = "NullMarker";
    /**
     * 点形图标
     */
    public static final String POINT_M = "PointMarker";
    /**
     * 道琼斯图标
     */
    public static final String DOWJONES_M = "DowJonesMarker";

    /**
     * When null, paint draws nothing.
     */
    protected Background background;

    public Marker() {
    }

    /**
     * Return size.
     */
    public double getSize() {
        return size;
    }

    /**
     * Set size.
     */
    public void setSize(double size) {
        this.size = size;
    }

    /**
     * 设置背景
     *
     * @param b 背景
     */
    public void setBackground(Background b) {
        this.background = b;
    }

    /**
     * 获取背景
     *
     * @return 背景
     */
    public Background getBackground() {
        return this.background;
    }

    /**
     * Paint.
     */
    public void paint(Graphics2D g2d, double cx, double cy) {
        // 记录
        Paint oldp = g2d.getPaint();

        // Subclasses may change the paint inside paintMarker; the saved paint is put back
        // afterwards.
        if (background != null) {
            paintMarker(g2d, cx, cy);
        }

        // 恢复
        g2d.setPaint(oldp);
    }

    protected abstract void paintMarker(Graphics2D g2d, double cx, double cy);

    /**
     * 获得类型
     *
     * @return 类型
     */
    public abstract String getMarkerType();

    /**
     * 读取XML
     *
     * @param reader XML读针对象
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // A Style color is read as a signed packed ARGB integer with alpha kept, so
            // "-16777216" is opaque black; text that is not a number makes Integer.parseInt throw
            // NumberFormatException.
            if ("Style".equals(reader.getTagName())) {
                size = reader.getAttrAsDouble("size", 5);
                String color;
                if ((color = reader.getAttrAsString("color", null)) != null) {
                    this.background = ColorBackground.getInstance(new Color(Integer.parseInt(color), true));
                }

            } else if (tagName.equals("Background")) {
                this.background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    /**
     * Write the marker as XML.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Style carries only size; the fill goes through BaseXMLUtils.writeBackground, so readXML
        // restores it through the Background branch.
        writer.startTAG("Style").attr("size", size);
        writer.end();
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }


    public boolean equals(Object obj) {
        // True whenever obj is an instance of this object's class, so size and background are not
        // compared.
        return getClass().isInstance(obj);

    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same Background object.
        return super.clone();
    }

    /**
     * 转换为jsonObject
     *
     * @return json对象
     * @throws JSONException 异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("size", size);

        // The background key is left out of the JSON when no background is set.
        if (background != null) {
            jo.put("background", ChartBaseUtils.background2JS(background));
        }

        return jo;
    }
}
