/*
 * Holds a thumbnail border setting made of an integer border code, a color and a rounded-corner
 * flag, and turns it into XML, into a JSON entry for the page, or into Java2D drawing. Code 0
 * means no border: createJSONConfig adds nothing and paint draws nothing. The XML writer omits
 * values equal to their read defaults so that a read after a write gives back the same settings.
 */
package com.fr.form;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;

/**
 * 缩略边界样式
 */
public class LayoutBorderStyle implements Cloneable, Serializable, XMLable {
    private static final long serialVersionUID = 2677466857456162929L;
    /**
     * writeXML compares this with Color.black by reference, so only that exact constant is omitted
     * from the XML; readXML restores black when the attribute is absent.
     */
    private Color color = Color.BLACK;
    // 0 表示无边框
    private int border = 0;
    /**
     * Defaults to true here and in reset, but readXML treats a missing attribute as false.
     * writeXML writes the flag only when true, so both values survive a write-then-read.
     */
    private boolean corner = true; // 默认圆角

    /**
     * 无参的构造函数
     */
    public LayoutBorderStyle() {

    }
    
    /**
     * Restores the same defaults as the field initializers.
     */
    public void reset() {
        this.setColor(Color.black);
        this.setBorder(0);
        this.setCorner(true);
    }

    /**
     * 带参的的构造函数
     * 
     * @param b
     *            缩略图边框
     * @param c
     *            缩略图边框颜色
     * @param cor
     *            是否有圆角
     */
    public LayoutBorderStyle(int b, Color c, boolean cor) {
        this.setStyle(b, c, cor);
    }

    /**
     * 设置样式
     * 
     * @param b
     *            缩略图边框类型
     * @param c
     *            缩略图边框颜色
     * @param cor
     *            是否有圆角
     */
    public void setStyle(int b, Color c, boolean cor) {
        this.setColor(c);
        this.setBorder(b);
        this.setCorner(cor);
    }

    /**
     * 根据缩略图边框对象设置其属性
     * 
     * @param lbs
     *            缩略图边框对象
     */
    public void setStyle(LayoutBorderStyle lbs) {
        // A null source resets to defaults instead of throwing.
        if (lbs == null) {
            this.reset();
        } else {
            this.border = lbs.border;
            // Copies the Color reference itself; both objects then share it.
            this.color = lbs.color;
            this.corner = lbs.corner;
        }
    }

    /**
     * 获取边框颜色
     * 
     * @return 边框颜色
     */
    public Color getColor() {
        return color;
    }

    /**
     * 设置边框颜色
     * 
     * @param color
     *            边框颜色
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * 获取圆角
     *
     * @return 圆角是否被采用
     */
    public boolean getCorner() {
        return corner;
    }

    /**
     * 设置圆角
     * 
     * @param corner
     *            是否圆角
     */
    public void setCorner(boolean corner) {
        this.corner = corner;
    }
    
    /**
     * Returns the border code that setBorder stores, despite the differing names.
     */
    public int getStyle() {
        return border;
    }
    /**
     * 设置边框样式
     * 
     * @param border
     *            边框样式
     */
    public void setBorder(int border) {
        this.border = border;
    }

    /**
     * 根据边框类型获取样式
     * 
     * @param border 边框类型
     * 
     * @return style 边框样式
     */
    private static String border2Style(int border) {
        // Maps the border code to a CSS style word. For example, 1, 2 and 5 give solid, 6 gives
        // double, 7, 9 and 11 give dotted, and any other code, such as 3, falls through to dashed.
        String style = "dashed";
        switch (border) {
            case 1:
            case 2:
            case 5:
                style = "solid";
                break;
            case 6:
                style = "double";
                break;
            case 7:
            case 9:
            case 11:
                style = "dotted";
                break;
        }

        return style;
    }

    /**
     * 将边界样式编码成json格式.
     *
     * @param jo json对象
     * @throws JSONException 编码错误
     */
    public void createJSONConfig(JSONObject jo) throws JSONException {
        // With code 0 no "border" key is added at all. Otherwise width comes from BaseUtils for
        // the same code, and the color is converted to a CSS color string.
        if(border != 0){
            JSONObject jsb = new JSONObject();
            jsb.put("width", BaseUtils.getBorderWidth(border))
                    .put("type", border2Style(border))
                    .put("color", StableUtils.javaColorToCSSColor(color))
                    .put("corner", corner);
            jo.put("border", jsb);
        }
    }

    /**
     * 对象的类型及各属性是否相等
     * 
     * @param obj
     *            要比较的对象
     * @return 如果对象相等，则返回true，否则返回false
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof LayoutBorderStyle)) {
            return false;
        }
        LayoutBorderStyle cmp = (LayoutBorderStyle) obj;
        // Compares the code, the color (through ComparatorUtils, which handles null colors) and
        // the corner flag.
        return this.getStyle() == cmp.getStyle() && ComparatorUtils.equals(this.getColor(), cmp.getColor())
                &&this.getCorner() == cmp.getCorner();
    }

    /**
    * 返回对象的拷贝
    *
    * @return 对象的一个副本。
    * @exception CloneNotSupportedException
    *                克隆对象的过程中如果遭遇错误则抛出此异常
    */
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy is enough because the fields are a primitive, a boolean and a Color
        // reference.
        return super.clone();
    }

    /**
     * 读取XML文件
     * 
     * @param reader
     *            XML读取流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("Border")) {
                // Missing attributes give code 0, black and no rounded corner; setStyle applies
                // all three together.
                setStyle(reader.getAttrAsInt("style", 0), reader.getAttrAsColor("color",
                        java.awt.Color.black), reader.getAttrAsBoolean("corner", false));
            }
        }
    }

    /**
     * XML文件输出流
     * 
     * @param writer
     *            XML文件输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Border").attr("style", border);

        if (color != java.awt.Color.black) {
            writer.attr("color", color.getRGB());
        }
        if (corner) {
            writer.attr("corner", corner);
        }
        writer.end();
    }

    /**
     * 绘制缩略图边框
     * 
     * @param g
     *            画布
     * @param rect
     *            缩略图边框的矩形区域
     */
    public void paint(Graphics g, Rectangle2D.Double rect) {
        if (getStyle() != 0) {
            g.setColor(color);
            // h is the line thickness for the code. The shape grows outward by it: h=1 shifts x
            // and y by 1-1-1=-1 and widens by 1, h=3 shifts by 2-3-1=-2 and widens by 3, so
            // thicker lines are drawn outside the given rectangle.
            int h = GraphHelper.getLineStyleSize(border);
            Shape rs = new RoundRectangle2D.Double(
                    rect.getX() + (h == 1 ? 1 : 2) - h - 1,
                    rect.getY() + (h == 1 ? 1 : 2) - h - 1,
                    rect.getWidth() + h,
                    rect.getHeight() + h,
                    corner ? 15 : 0,
                    corner ? 15 : 0
            );
            GraphHelper.draw(g, rs, border);
        }
    }

    public Shape getFilledShape(Insets padding, Dimension bounds){
        // Area inside the padding, with the same 15-unit arc as paint when corners are rounded.
        // For example, bounds 100x50 with padding 5 on all sides gives a 90x40 shape at (5,5).
        return new RoundRectangle2D.Double(padding.left, padding.top, bounds.width - padding.left - padding.right,
                bounds.height - padding.top - padding.bottom, corner ? 15 : 0, corner ? 15 : 0);
    }
}
