package com.fr.chart.chartglyph;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.background.ColorBackground;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A whole drawn chart: background, title on top, legend on its side, the plot in the rest.
 */
public class ChartGlyph extends BaseChartGlyph {
    private static final long serialVersionUID = 1L;

    private static final double GAP = 6;

    private GeneralInfo info = new GeneralInfo();
    private TextGlyph titleGlyph;
    private LegendGlyph legendGlyph;
    private PlotGlyph plotGlyph;
    private DataSheetGlyph dataSheetGlyph;
    private Rectangle2D bounds = new Rectangle2D.Double();
    private int titlePosition = 0;

    public ChartGlyph() {
        info.setBackground(ColorBackground.getInstance(Color.white));
    }

    public void setGeneralInfo(GeneralInfo info) {
        this.info = info;
    }

    public GeneralInfo getGeneralInfo() {
        return info;
    }

    public void setTitleGlyph(TextGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    public TextGlyph getTitleGlyph() {
        return titleGlyph;
    }

    public void setTitlePosition(int titlePosition) {
        this.titlePosition = titlePosition;
    }

    public void setLegendGlyph(LegendGlyph legendGlyph) {
        this.legendGlyph = legendGlyph;
    }

    public LegendGlyph getLegendGlyph() {
        return legendGlyph;
    }

    public void setPlotGlyph(PlotGlyph plotGlyph) {
        this.plotGlyph = plotGlyph;
    }

    public PlotGlyph getPlotGlyph() {
        return plotGlyph;
    }

    public void setDataSheetGlyph(DataSheetGlyph dataSheetGlyph) {
        this.dataSheetGlyph = dataSheetGlyph;
    }

    public DataSheetGlyph getDataSheetGlyph() {
        return dataSheetGlyph;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * Lays the parts out in a chart of the size: title, legend, data sheet, then the plot's
     * axes and series.
     */
    public void layout(double width, double height) {
        bounds = new Rectangle2D.Double(0, 0, width, height);
        Rectangle2D rest = new Rectangle2D.Double(GAP, GAP, Math.max(1, width - 2 * GAP), Math.max(1, height - 2 * GAP));
        if (titleGlyph != null) {
            Dimension2D d = titleGlyph.preferredDimension();
            double w = Math.min(rest.getWidth(), d.getWidth() + 2 * GAP);
            double x;
            if (titlePosition == 2) {
                x = rest.getX();
            } else if (titlePosition == 4) {
                x = rest.getMaxX() - w;
            } else {
                x = rest.getX() + (rest.getWidth() - w) / 2;
            }
            titleGlyph.setBounds(new Rectangle2D.Double(x, rest.getY(), w, d.getHeight() + GAP));
            rest.setRect(rest.getX(), rest.getY() + d.getHeight() + 2 * GAP, rest.getWidth(), Math.max(1, rest.getHeight() - d.getHeight() - 2 * GAP));
        }
        if (legendGlyph != null && legendGlyph.isVisible()) {
            Dimension2D d = legendGlyph.preferredDimension();
            double w = Math.min(d.getWidth(), rest.getWidth() / 2);
            double h = Math.min(d.getHeight(), rest.getHeight() / 2);
            switch (legendGlyph.getPosition()) {
                case AxisGlyph.TOP:
                    legendGlyph.setBounds(new Rectangle2D.Double(rest.getCenterX() - w / 2, rest.getY(), w, h));
                    rest.setRect(rest.getX(), rest.getY() + h + GAP, rest.getWidth(), Math.max(1, rest.getHeight() - h - GAP));
                    break;
                case AxisGlyph.BOTTOM:
                    legendGlyph.setBounds(new Rectangle2D.Double(rest.getCenterX() - w / 2, rest.getMaxY() - h, w, h));
                    rest.setRect(rest.getX(), rest.getY(), rest.getWidth(), Math.max(1, rest.getHeight() - h - GAP));
                    break;
                case AxisGlyph.LEFT:
                    legendGlyph.setBounds(new Rectangle2D.Double(rest.getX(), rest.getCenterY() - h / 2, w, h));
                    rest.setRect(rest.getX() + w + GAP, rest.getY(), Math.max(1, rest.getWidth() - w - GAP), rest.getHeight());
                    break;
                default:
                    legendGlyph.setBounds(new Rectangle2D.Double(rest.getMaxX() - w, rest.getCenterY() - h / 2, w, h));
                    rest.setRect(rest.getX(), rest.getY(), Math.max(1, rest.getWidth() - w - GAP), rest.getHeight());
            }
            legendGlyph.layoutItems();
        }
        double sheetHeight = 0;
        if (dataSheetGlyph != null) {
            sheetHeight = Math.min(dataSheetGlyph.preferredHeight(), rest.getHeight() / 2);
            rest.setRect(rest.getX(), rest.getY(), rest.getWidth(), Math.max(1, rest.getHeight() - sheetHeight));
        }
        if (plotGlyph != null) {
            plotGlyph.setBounds(rest);
            plotGlyph.layoutAxisGlyph(0);
            plotGlyph.layoutDataSeriesGlyph(0);
            if (dataSheetGlyph != null) {
                Rectangle2D pb = plotGlyph.getBounds();
                dataSheetGlyph.setBounds(new Rectangle2D.Double(GAP, pb.getMaxY(), width - 2 * GAP, sheetHeight));
            }
        }
    }

    public Shape getShape() {
        return bounds;
    }

    public Iterator selectableChildren() {
        List list = new ArrayList();
        if (titleGlyph != null) {
            list.add(titleGlyph);
        }
        if (legendGlyph != null) {
            list.add(legendGlyph);
        }
        if (plotGlyph != null) {
            list.add(plotGlyph);
        }
        return list.iterator();
    }

    public void draw(Graphics g, int resolution) {
        if (info != null) {
            info.paint(g, bounds);
        }
        if (plotGlyph != null) {
            plotGlyph.draw(g, resolution);
        }
        if (dataSheetGlyph != null) {
            dataSheetGlyph.draw(g, resolution);
        }
        if (legendGlyph != null) {
            legendGlyph.draw(g, resolution);
        }
        if (titleGlyph != null) {
            titleGlyph.draw(g, resolution);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("bounds", GlyphJSON.rect(bounds));
        if (info != null) {
            jo.put("generalInfo", info.toJSONObject());
        }
        if (titleGlyph != null) {
            jo.put("title", titleGlyph.toJSONObject());
        }
        if (legendGlyph != null) {
            jo.put("legend", legendGlyph.toJSONObject());
        }
        if (plotGlyph != null) {
            jo.put("plotGlyph", plotGlyph.toJSONObject());
        }
        if (dataSheetGlyph != null) {
            jo.put("dataSheetGlyph", dataSheetGlyph.toJSONObject());
        }
        return jo;
    }

    public Map toJSONMap(Object dependence, int width, int height, Repository repo, int sheetIndex) throws JSONException {
        layout(width, height);
        Map map = new HashMap();
        map.put("chartAttr", toJSONObject());
        map.put("dependence", dependence);
        map.put("actionModel", new JSONObject());
        map.put("autoRefreshTime", Integer.valueOf(0));
        map.put("sheetIndex", Integer.valueOf(sheetIndex));
        map.put("canvasInfo", new JSONObject().put("width", width).put("height", height));
        map.put("canvasCount", Integer.valueOf(1));
        return map;
    }

    public Object clone() throws CloneNotSupportedException {
        ChartGlyph cloned = (ChartGlyph) super.clone();
        if (titleGlyph != null) {
            cloned.titleGlyph = (TextGlyph) titleGlyph.clone();
        }
        if (legendGlyph != null) {
            cloned.legendGlyph = (LegendGlyph) legendGlyph.clone();
        }
        if (plotGlyph != null) {
            cloned.plotGlyph = (PlotGlyph) plotGlyph.clone();
        }
        cloned.bounds = (Rectangle2D) bounds.clone();
        return cloned;
    }
}
