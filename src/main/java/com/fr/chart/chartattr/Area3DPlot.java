package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Area3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A 3D area chart: each series a slab (stacked ones share one).
 */
public class Area3DPlot extends CategoryPlot {
    private static final long serialVersionUID = 1L;

    private Projection projection = new Projection();
    private int deep = -1;
    private double seriesIntervalPercent = 0.5;

    /**
     * Labels sit on the ticks, so the areas span from the first category's tick to the last one's.
     * This needs the x axis to be a CategoryAxis, or the cast throws ClassCastException.
     */
    public Area3DPlot() {
        super();
        ((CategoryAxis) getxAxis()).setDrawBetweenTick(false);
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        Area3DPlotGlyph plotGlyph = new Area3DPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setProjection(projection);
        plotGlyph.setDeep(deep);
        plotGlyph.setSeriesIntervalPercent(seriesIntervalPercent);
        installAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getDeep() {
        return deep;
    }

    public boolean is3D() {
        return true;
    }

    public boolean isSupport3D() {
        return true;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_3D") + Inter.getLocText("ChartF-Area");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // super.readXML sees each child first. Only the Area3DAttr and Projection children are
        // taken here.
        if (reader.isChildNode()) {
            if ("Area3DAttr".equals(reader.getTagName())) {
                // The read defaults match the field defaults, so a missing attribute restores
                // them.
                deep = reader.getAttrAsInt("deep", -1);
                seriesIntervalPercent = reader.getAttrAsDouble("seriesIntervalPercent", 0.5);
            } else if (Projection.XML_TAG.equals(reader.getTagName())) {
                // The projection read from XML replaces the current one.
                projection = (Projection) reader.readXMLObject(new Projection());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Area3DAttr").attr("deep", deep).attr("seriesIntervalPercent", seriesIntervalPercent).end();
        // With no projection, no element is written. Reading that back leaves the default new
        // Projection in place.
        if (projection != null) {
            projection.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Area3DPlot cloned = (Area3DPlot) super.clone();
        if (projection != null) {
            // Copies the projection, so changing a clone's view leaves the original unchanged.
            cloned.projection = (Projection) projection.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof Area3DPlot && super.equals(o) && ((Area3DPlot) o).deep == deep
                && ComparatorUtils.equals(((Area3DPlot) o).projection, projection);
    }
}
