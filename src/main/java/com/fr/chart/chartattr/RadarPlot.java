package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RadarPlotGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A radar chart: a spoke a category, a polygon a series, filled or not.
 */
public class RadarPlot extends Plot {
    private static final long serialVersionUID = 1L;

    private boolean isFilled = false;
    private ValueAxis radarAxis = new ValueAxis();

    public PlotGlyph createPlotGlyph(ChartData data) {
        RadarPlotGlyph plotGlyph = new RadarPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setIsFilled(isFilled);
        double min = 0;
        double max = 0;
        for (int s = 0; s < plotGlyph.getSeriesSize(); s++) {
            DataSeries series = plotGlyph.getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                if (!series.getDataPoint(c).isValueIsNull()) {
                    min = Math.min(min, series.getDataPoint(c).getValue());
                    max = Math.max(max, series.getDataPoint(c).getValue());
                }
            }
        }
        ValueAxisGlyph axis = (ValueAxisGlyph) radarAxis.createAxisGlyph(data);
        axis.initMinMaxValue(min, max);
        plotGlyph.setValueAxisGlyph(axis);
        if (radarAxis.getTextAttr() != null) {
            plotGlyph.setCategoryTextAttr(radarAxis.getTextAttr());
        }
        return plotGlyph;
    }

    protected void dealCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        if (isFilled) {
            dealColorCondition(icon, ds, colors);
        } else {
            dealLineCondition(icon, ds, colors);
        }
    }

    public void setIsFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public ValueAxis getRadarAxis() {
        return radarAxis;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Radar");
    }

    public boolean match4GUI(Plot plot) {
        return super.match4GUI(plot) && ((RadarPlot) plot).isFilled == isFilled;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "RadarAttr".equals(reader.getTagName())) {
            isFilled = reader.getAttrAsBoolean("isFilled", false);
        } else if (reader.isChildNode() && "RadarAxis".equals(reader.getTagName())) {
            reader.readXMLObject(child -> {
                if (child.isChildNode() && Axis.XML_TAG.equals(child.getTagName())) {
                    child.readXMLObject(radarAxis);
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("RadarAttr").attr("isFilled", isFilled).end();
        writer.startTAG("RadarAxis");
        radarAxis.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof RadarPlot && super.equals(o) && ((RadarPlot) o).isFilled == isFilled;
    }
}
