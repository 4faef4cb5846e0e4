package com.fr.chart.chartglyph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A combined plot: the series drawn by the kind their condition attribute (CustomAttr renderer)
 * names (1 columns, 3 stacked columns, 2/4 lines, 5/6 stacked areas), all on this plot's axes.
 */
public class CustomPlotGlyph extends CategoryPlotGlyph {
    private static final long serialVersionUID = 1L;

    private Bar2DPlotGlyph bar2DPlotGlyph;
    private Bar2DPlotGlyph bar2DPlotGlyphStack;
    private LinePlotGlyph linePlotGlyph;
    private AreaPlotGlyph areaPlotGlyphStack;

    public void setBar2DPlotGlyph(Bar2DPlotGlyph bar2DPlotGlyph) {
        this.bar2DPlotGlyph = bar2DPlotGlyph;
    }

    public Bar2DPlotGlyph getBar2DPlotGlyph() {
        return bar2DPlotGlyph;
    }

    public void setBar2DPlotGlyphStack(Bar2DPlotGlyph bar2DPlotGlyphStack) {
        this.bar2DPlotGlyphStack = bar2DPlotGlyphStack;
    }

    public Bar2DPlotGlyph getBar2DPlotGlyphStack() {
        return bar2DPlotGlyphStack;
    }

    public void setLinePlotGlyph(LinePlotGlyph linePlotGlyph) {
        this.linePlotGlyph = linePlotGlyph;
    }

    public LinePlotGlyph getLinePlotGlyph() {
        return linePlotGlyph;
    }

    public void setAreaPlotGlyphStack(AreaPlotGlyph areaPlotGlyphStack) {
        this.areaPlotGlyphStack = areaPlotGlyphStack;
    }

    public AreaPlotGlyph getAreaPlotGlyphStack() {
        return areaPlotGlyphStack;
    }

    /**
     * The kind of plot the series is drawn by.
     */
    private int rendererOf(int seriesIndex) {
        ConditionAttr attr = getConditionCollection().getAttrBySeriesIndex(seriesIndex);
        // A series with no condition attribute, or with one of another kind, is drawn as columns
        // (1).
        return attr instanceof CustomAttr ? ((CustomAttr) attr).getRenderer() : 1;
    }

    /**
     * The list order is the paint order in draw: areas first, so columns and lines drawn later are
     * not hidden under them.
     */
    private List<CategoryPlotGlyph> subGlyphs() {
        List<CategoryPlotGlyph> list = new ArrayList<CategoryPlotGlyph>();
        if (areaPlotGlyphStack != null) {
            list.add(areaPlotGlyphStack);
        }
        if (bar2DPlotGlyph != null) {
            list.add(bar2DPlotGlyph);
        }
        if (bar2DPlotGlyphStack != null) {
            list.add(bar2DPlotGlyphStack);
        }
        if (linePlotGlyph != null) {
            list.add(linePlotGlyph);
        }
        return list;
    }

    /**
     * Parts are told apart by identity. A part that is none of the three column or line fields is
     * taken as the stacked area part. If one glyph is set in two fields, the first matching check
     * decides.
     */
    private boolean drawsRenderer(CategoryPlotGlyph sub, int renderer) {
        if (sub == bar2DPlotGlyph) {
            return renderer == 1;
        }
        if (sub == bar2DPlotGlyphStack) {
            return renderer == 3;
        }
        if (sub == linePlotGlyph) {
            return renderer == 2 || renderer == 4;
        }
        return renderer == 5 || renderer == 6;
    }

    /**
     * Each part keeps the series of its kind and is laid out on this plot's area and axes.
     */
    public void layoutDataSeriesGlyph(int num) {
        List<CategoryPlotGlyph> subs = subGlyphs();
        for (int k = 0; k < subs.size(); k++) {
            CategoryPlotGlyph sub = subs.get(k);
            // Series whose renderer names another kind are dropped from this part, and the kept
            // ones stay in their order.
            List<DataSeries> keep = new ArrayList<DataSeries>();
            for (int i = 0; i < sub.getSeriesSize(); i++) {
                if (drawsRenderer(sub, rendererOf(sub.getSeries(i).getSeriesIndex()))) {
                    keep.add(sub.getSeries(i));
                }
            }
            sub.clearSeries();
            for (int i = 0; i < keep.size(); i++) {
                sub.addSeries(keep.get(i));
            }
            // Every part shares this plot's bounds and axes, so all series line up on one scale.
            sub.setBounds(getBounds());
            sub.setxAxisGlyph(getxAxisGlyph());
            sub.setyAxisGlyph(getyAxisGlyph());
            sub.setSecondAxisGlyph(getSecondAxisGlyph());
            // A part left with no series still gets the bounds and axes but is not laid out.
            if (sub.getSeriesSize() > 0) {
                sub.layoutDataSeriesGlyph(num);
            }
        }
    }

    /**
     * Background, grid and axes of this plot, then the parts' series (areas, columns, lines).
     */
    public void draw(Graphics g, int num) {
        Graphics2D g2d = (Graphics2D) g;
        drawInfo(g2d);
        Rectangle2D b = getBounds();
        // Series coordinates are relative to the plot's top left. The translate is undone at the
        // end so later drawing uses the caller's origin.
        g2d.translate(b.getX(), b.getY());
        List<CategoryPlotGlyph> subs = subGlyphs();
        for (int k = 0; k < subs.size(); k++) {
            for (int i = 0; i < subs.get(k).getSeriesSize(); i++) {
                subs.get(k).getSeries(i).draw(g2d, num);
            }
        }
        // Labels are drawn in a second pass after every part's series, so no part's shapes cover
        // another part's labels.
        for (int k = 0; k < subs.size(); k++) {
            for (int i = 0; i < subs.get(k).getSeriesSize(); i++) {
                subs.get(k).getSeries(i).drawLabel(g2d, num);
            }
        }
        // Axes are drawn last, on top of the series and labels.
        if (getxAxisGlyph() != null) {
            getxAxisGlyph().draw(g2d, num);
        }
        if (getyAxisGlyph() != null) {
            getyAxisGlyph().draw(g2d, num);
        }
        if (getSecondAxisGlyph() != null) {
            getSecondAxisGlyph().draw(g2d, num);
        }
        g2d.translate(-b.getX(), -b.getY());
    }

    public String getPlotGlyphType() {
        return "CustomPlotGlyph";
    }
}
