package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.DonutPlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Donut charts: a ring a category, a slice a series.
 */
public abstract class DonutPlot extends Plot {
    private static final long serialVersionUID = 1L;

    /**
     * These defaults equal readXML's, so a missing attribute reads back as a new plot would have
     * it.
     */
    private double seriesGap = 0;
    private double categoryGap = 0.1;
    private double innerRadiusPercent = 0.4;

    public DonutPlot() {
        // The default hover text shows each slice's value and percent.
        getHotTooltipStyle().setSeriesLabel("${VALUE}${PERCENT}");
    }

    public void install4PlotGlyph(DonutPlotGlyph plotGlyph, ChartData data) {
        super.install4PlotGlyph(plotGlyph, data);
        plotGlyph.setSeriesGap(seriesGap);
        plotGlyph.setCategoryGap(categoryGap);
        plotGlyph.setInnerRadiusPercent(innerRadiusPercent);
        // Only Donut2DPlot has a line width and line colour, so other donuts leave the glyph's
        // own.
        if (this instanceof Donut2DPlot) {
            plotGlyph.setLineWidth(((Donut2DPlot) this).getLineWidth());
            plotGlyph.setLineColor(((Donut2DPlot) this).getLineColor());
        }
    }

    public void setSeriesGap(double seriesGap) {
        this.seriesGap = seriesGap;
    }

    public double getSeriesGap() {
        return seriesGap;
    }

    public void setCategoryGap(double categoryGap) {
        this.categoryGap = categoryGap;
    }

    public double getCategoryGap() {
        return categoryGap;
    }

    public void setInnerRadiusPercent(double innerRadiusPercent) {
        this.innerRadiusPercent = innerRadiusPercent;
    }

    public double getInnerRadiusPercent() {
        return innerRadiusPercent;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Donut");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The parent reads first. DonutAttr is the only child taken here.
        if (reader.isChildNode() && "DonutAttr".equals(reader.getTagName())) {
            seriesGap = reader.getAttrAsDouble("seriesGap", 0);
            categoryGap = reader.getAttrAsDouble("categoryGap", 0.1);
            innerRadiusPercent = reader.getAttrAsDouble("innerRadiusPercent", 0.4);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // DonutAttr is written after the parent's content, inside no extra element.
        writer.startTAG("DonutAttr").attr("seriesGap", seriesGap).attr("categoryGap", categoryGap)
                .attr("innerRadiusPercent", innerRadiusPercent).end();
    }

    public boolean equals(Object o) {
        // The gaps and radius must match exactly, compared with ==.
        return o instanceof DonutPlot && super.equals(o) && ((DonutPlot) o).seriesGap == seriesGap
                && ((DonutPlot) o).categoryGap == categoryGap && ((DonutPlot) o).innerRadiusPercent == innerRadiusPercent;
    }
}
