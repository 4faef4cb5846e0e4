/*
 * A glyph that draws one marker centred in its rectangle, at a set opacity. setShape stores the
 * rectangle. draw applies an SRC_OVER composite with the alpha, paints the marker at the
 * rectangle's centre, then restores the earlier paint and composite. dealCondition4Line sets the
 * marker type, its fill color and the alpha from a condition collection for one data point.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrMarkerType;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 描点图标
 */
public class MarkerGlyph extends SpecialGlyph {

    private static final long serialVersionUID = 7868484475190979219L;

    private Marker marker;

    /**
     * Bounds of the glyph; draw uses only their centre, at (x + width / 2, y + height / 2).
     */
    private double x, y, width, height;

    /**
     * 1.0 means fully opaque.
     */
    private float alpha = 1.0f;

    /**
     * 构造函数
     */
    public MarkerGlyph() {
    }

    /**
     * 构造函数
     *
     * @param marker 描点
     * @param color  颜色
     */
    public MarkerGlyph(Marker marker, Color color) {
        this.setMarker(marker);
    }

    /**
     * 描点
     *
     * @param g    绘图板
     * @param deep 多用的是3D渲染
     */
    public void draw(Graphics g, int deep) {
        Graphics2D g2d = (Graphics2D) g;
        // With no marker, nothing is drawn and the graphics state is left alone.
        if (getMarker() == null) {
            return;
        }

        // 记录
        Paint oldPaint = g2d.getPaint();
        Composite old = g2d.getComposite();

        // AlphaComposite.getInstance throws IllegalArgumentException when alpha is outside 0 to 1.
        g2d.setComposite(AlphaComposite
                .getInstance(AlphaComposite.SRC_OVER, getAlpha()));

        // 画点
        getMarker().paint(g2d, x + width / 2.0, y + height / 2.0);

        // 恢复
        g2d.setPaint(oldPaint);
        // The paint and composite are restored after drawing, so later glyphs do not inherit this
        // one's opacity.
        g2d.setComposite(old);
    }

    /**
     * 获取图形
     *
     * @return 返回
     */
    public Shape getShape() {
        // Returns a new rectangle on each call, so changing it does not move the glyph.
        return new Rectangle2D.Double(x, y, width, height);
    }

    /**
     * 设置图形
     *
     * @param r2d 区域范围
     */
    public void setShape(Rectangle2D r2d) {
        this.x = r2d.getX();
        this.y = r2d.getY();
        this.width = r2d.getWidth();
        this.height = r2d.getHeight();
    }

    /**
     * 设置点
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * 得到点
     */
    public Marker getMarker() {
        return marker;
    }

    /**
     * 设置alpha
     *
     * @param alpha alpha
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * filledYLine的marker
     *
     * @param cc             条件列表
     * @param ser            序列
     * @param defaultSerCols 默认序列颜色
     */
    public void dealCondition4Line(ConditionCollection cc, DataPoint ser, Color[] defaultSerCols) {
        // createMarker returns a clone, so setting its background below leaves the factory's
        // prototypes unchanged. If any of the three condition lookups returned null, the method
        // call on it would throw NullPointerException.
        Marker marker = MarkerFactory.createMarker(
                ((AttrMarkerType) cc.getDataSeriesCondition(AttrMarkerType.class, ser, null))
                        .getMarkerType());
        this.setMarker(marker);
        // The series color comes from the AttrColor condition, with defaultSerCols passed to the
        // lookup.
        marker.setBackground(ColorBackground.getInstance(((AttrColor) cc.getDataSeriesCondition(
                AttrColor.class, ser, defaultSerCols)).getSeriesColor()));
        this.setAlpha(((AttrAlpha) cc.getDataSeriesCondition(AttrAlpha.class, ser, null)).getAlpha());
    }

    public boolean equals(Object obj) {
        // Compares alpha and bounds with exact ==; markers are compared through Marker.equals,
        // which checks only the class, so markers of the same type with different size or fill
        // still count as equal.
        return obj instanceof MarkerGlyph
                && ((MarkerGlyph) obj).getAlpha() == this.getAlpha()
                && ((MarkerGlyph) obj).width == this.width
                && ((MarkerGlyph) obj).height == this.height
                && ((MarkerGlyph) obj).x == this.x
                && ((MarkerGlyph) obj).y == this.y
                && ComparatorUtils.equals(((MarkerGlyph) obj).getMarker(),
                this.getMarker());
    }

    /**
     * 转成JSONObject
     *
     * @return 对象
     * @throws JSONException 异常
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();

        // Only alpha is added on top of the superclass JSON.
        jo.put("alpha", alpha);

        return jo;
    }
}
