package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4GisMap;
import com.fr.chart.chartglyph.GisMapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A GIS map chart: values at addresses (or areas, isGisType) placed by an online map in the
 * browser.
 */
public class GisMapPlot extends Plot {
    private static final long serialVersionUID = 1L;

    private boolean isGisType = true;

    public GisMapPlot() {
        // Every point's tooltip shows its address and value, replacing the series, category and
        // value default from Plot. install4PlotGlyph builds the tooltips from this.
        setHotTooltipStyle(new AttrContents("${ADDRESS}${VALUE}"));
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        GisMapPlotGlyph plotGlyph = new GisMapPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setGisType(isGisType);
        return plotGlyph;
    }

    protected DataPoint createDataPoint() {
        return new DataPoint4GisMap();
    }

    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // The points must exist before this loop. Each point then takes its category name as the
        // address to place on the map. Points of any other type are left unchanged.
        super.addSeries2PlotGlyph(plotGlyph, data);
        for (int s = 0; s < plotGlyph.getSeriesSize(); s++) {
            for (int c = 0; c < plotGlyph.getSeries(s).getDataPointCount(); c++) {
                DataPoint dp = plotGlyph.getSeries(s).getDataPoint(c);
                if (dp instanceof DataPoint4GisMap) {
                    ((DataPoint4GisMap) dp).setAddressName(dp.getCategoryName());
                }
            }
        }
    }

    /**
     * Sample addresses for previews.
     */
    public ChartData defaultChartData() {
        GisMapChartData data = new GisMapChartData();
        // Two sample addresses, with values 100 and 300, each under the localized title.
        data.addMapData("Address1", new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 100)));
        data.addMapData("Address2", new MapAreaValue(new MapTitleValue(Inter.getLocText("Title"), 300)));
        return data;
    }

    public void setGisType(boolean isGisType) {
        this.isGisType = isGisType;
    }

    public boolean isGisType() {
        return isGisType;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Gis");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "GisAttr".equals(reader.getTagName())) {
            // A GisAttr tag without the attribute reads as true, the same as a new plot.
            isGisType = reader.getAttrAsBoolean("isGisType", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always written, so both values come back unchanged on reading.
        writer.startTAG("GisAttr").attr("isGisType", isGisType).end();
    }

    public boolean equals(Object o) {
        // Two plots that differ only in isGisType are not equal.
        return o instanceof GisMapPlot && super.equals(o) && ((GisMapPlot) o).isGisType == isGisType;
    }
}
