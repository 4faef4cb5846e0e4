package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Pie;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A pie chart: a slice a series, a pie a category.
 */
public class PiePlot extends Plot {
    private static final long serialVersionUID = 1L;

    private int subType = 1;
    private double explode = 0;

    public PiePlot() {
        // Only the series label of the tooltip inherited from Plot changes, to value and share.
        // The share comes from dealPercentValue.
        getHotTooltipStyle().setSeriesLabel("${VALUE}${PERCENT}");
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        PiePlotGlyph plotGlyph = new PiePlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setSubType(subType);
        plotGlyph.setExplode(explode);
        return plotGlyph;
    }

    protected DataPoint createDataPoint() {
        return new DataPoint4Pie();
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    public void setExplode(double explode) {
        this.explode = explode;
    }

    public double getExplode() {
        return explode;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Pie");
    }

    public boolean match4GUI(Plot plot) {
        // super.match4GUI is false unless the plot has exactly this class, and && stops there, so
        // the cast cannot fail.
        return super.match4GUI(plot) && ((PiePlot) plot).subType == subType;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "PieAttr".equals(reader.getTagName())) {
            // Missing attributes give sub-type 1 and an explode of 0, as for a new plot.
            subType = reader.getAttrAsInt("subType", 1);
            explode = reader.getAttrAsDouble("explode", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("PieAttr").attr("subType", subType).attr("explode", explode).end();
    }

    public boolean equals(Object o) {
        // explode is compared with exact double equality.
        return o instanceof PiePlot && super.equals(o) && ((PiePlot) o).subType == subType && ((PiePlot) o).explode == explode;
    }
}
