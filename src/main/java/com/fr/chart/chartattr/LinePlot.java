package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A line chart: a line a series through its points, straight or curved.
 */
public class LinePlot extends CategoryPlot {
    private static final long serialVersionUID = 1L;

    private boolean isCurve = false;

    public LinePlot() {
        super();
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        LinePlotGlyph plotGlyph = new LinePlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setCurve(isCurve);
        // The axes are installed last, after the series and the curve flag are on the glyph.
        installAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    /**
     * The legend shows the series' line and marker.
     */
    protected void dealCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        // Unlike the default filled square, a line series' legend icon carries its line style and
        // marker.
        dealLineCondition(icon, ds, colors);
    }

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    public boolean isCurve() {
        return isCurve;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Line");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "LineAttr".equals(reader.getTagName())) {
            // A missing attribute means straight lines, the default of a new plot.
            isCurve = reader.getAttrAsBoolean("isCurve", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always written, so straight lines are saved too and reload unchanged.
        writer.startTAG("LineAttr").attr("isCurve", isCurve).end();
    }

    public boolean equals(Object o) {
        return o instanceof LinePlot && super.equals(o) && ((LinePlot) o).isCurve == isCurve;
    }
}
