package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 3D columns (bars); with horizontalDrawBar the series stand one behind another.
 */
public class Bar3DPlot extends Bar2DPlot {
    private static final long serialVersionUID = 1L;

    private boolean horizontalDrawBar = false;
    private Projection projection = new Projection();
    private int deep = -1;

    public PlotGlyph createPlotGlyph(ChartData data) {
        Bar3DPlotGlyph plotGlyph = new Bar3DPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setHorizontal(isHorizontal());
        // With horizontalDrawBar set, the glyph gets an overlap of 1. The stored overlap is kept
        // and still written to XML.
        plotGlyph.setSeriesOverlapPercent(horizontalDrawBar ? 1 : getSeriesOverlapPercent());
        plotGlyph.setCategoryIntervalPercent(getCategoryIntervalPercent());
        plotGlyph.setHorizontalDrawBar(horizontalDrawBar);
        plotGlyph.setProjection(projection);
        plotGlyph.setDeep(deep);
        installAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    public void setHorizontalDrawBar(boolean horizontalDrawBar) {
        this.horizontalDrawBar = horizontalDrawBar;
    }

    public boolean isHorizontalDrawBar() {
        return horizontalDrawBar;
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
        // Adds the 3D prefix in front of the bar or column name chosen by the orientation.
        return Inter.getLocText("Chart_3D") + super.getPlotName();
    }

    public boolean match4GUI(Plot plot) {
        // The cast runs only when super.match4GUI is true.
        return super.match4GUI(plot) && ((Bar3DPlot) plot).horizontalDrawBar == horizontalDrawBar;
    }

    public void readXML(XMLableReader reader) {
        // super.readXML handles Bar2DAttr, including setHorizontal. Only the Bar3DAttr and
        // Projection children are taken here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Bar3DAttr".equals(reader.getTagName())) {
                horizontalDrawBar = reader.getAttrAsBoolean("horizontalDrawBar", false);
                deep = reader.getAttrAsInt("deep", -1);
            } else if (Projection.XML_TAG.equals(reader.getTagName())) {
                projection = (Projection) reader.readXMLObject(new Projection());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Bar3DAttr").attr("horizontalDrawBar", horizontalDrawBar).attr("deep", deep).end();
        // With no projection, no element is written. Reading that back leaves the default new
        // Projection in place.
        if (projection != null) {
            projection.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Bar3DPlot cloned = (Bar3DPlot) super.clone();
        // Copies the projection, so clones do not share one view.
        if (projection != null) {
            cloned.projection = (Projection) projection.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof Bar3DPlot && super.equals(o) && ((Bar3DPlot) o).horizontalDrawBar == horizontalDrawBar
                && ((Bar3DPlot) o).deep == deep && ComparatorUtils.equals(((Bar3DPlot) o).projection, projection);
    }
}
