package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Pie3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A 3D pie chart: the pie seen from above at the projection's elevation, with a depth.
 */
public class Pie3DPlot extends PiePlot {
    private static final long serialVersionUID = 1L;

    /**
     * Twenty is both the depth of a new plot and the value used when a Depth tag lacks its
     * attribute.
     */
    private int depth = 20;
    private Projection projection = new Projection();

    public PlotGlyph createPlotGlyph(ChartData data) {
        Pie3DPlotGlyph plotGlyph = new Pie3DPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        // This glyph is built here rather than by PiePlot.createPlotGlyph, so the sub-type has to
        // be passed again.
        plotGlyph.setSubType(getSubType());
        plotGlyph.setDepth(depth);
        plotGlyph.setProjection(projection);
        return plotGlyph;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    public boolean is3D() {
        return true;
    }

    public boolean isSupport3D() {
        return true;
    }

    public String getPlotName() {
        // The localized 3D prefix is joined onto the pie's own name.
        return Inter.getLocText("Chart_3D") + super.getPlotName();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (Projection.XML_TAG.equals(reader.getTagName())) {
                // A Projection tag replaces the projection with the one read. A Depth tag carries
                // only its value attribute.
                projection = (Projection) reader.readXMLObject(new Projection());
            } else if ("Depth".equals(reader.getTagName())) {
                depth = reader.getAttrAsInt("value", 20);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Depth").attr("value", depth).end();
        // The setter accepts null, and then no Projection tag is written. Reading then keeps the
        // projection a new plot starts with.
        if (projection != null) {
            projection.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Pie3DPlot cloned = (Pie3DPlot) super.clone();
        if (projection != null) {
            // The clone gets its own projection instead of sharing this one.
            cloned.projection = (Projection) projection.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof Pie3DPlot && super.equals(o) && ((Pie3DPlot) o).depth == depth
                && ComparatorUtils.equals(((Pie3DPlot) o).projection, projection);
    }
}
