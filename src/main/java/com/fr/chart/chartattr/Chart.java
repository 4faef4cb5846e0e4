package com.fr.chart.chartattr;

import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BaseChart;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A chart: title, plot, look, and the definition its data comes from (table data or cells).
 */
public class Chart extends BaseChart {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Chart";

    private Title title = new Title();
    private Plot plot;
    private TopDefinition filterDefinition;
    private GeneralInfo chartInfo = new GeneralInfo();

    public Chart() {
        // Every chart, including one made with a plot, starts on a white background until readXML
        // or setGeneralInfo replaces chartInfo.
        chartInfo.setBackground(ColorBackground.getInstance(Color.white));
    }

    public Chart(Plot plot) {
        this();
        this.plot = plot;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Title getTitle() {
        return title;
    }

    public void setPlot(Plot plot) {
        this.plot = plot;
    }

    public Plot getPlot() {
        return plot;
    }

    public void setFilterDefinition(TopDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    public TopDefinition getFilterDefinition() {
        return filterDefinition;
    }

    public void setGeneralInfo(GeneralInfo chartInfo) {
        this.chartInfo = chartInfo;
    }

    public GeneralInfo getGeneralInfo() {
        return chartInfo;
    }

    /**
     * Works out the data from the definition: its table data or cell formulas; null without one.
     */
    public ChartData calculateChartData(Calculator calculator) {
        // The plot's formulas are dealt with even when there is no definition and the result is
        // null.
        if (plot != null) {
            plot.dealFormula(calculator);
        }
        // Only these two definition kinds yield data; a null or other definition gives null.
        if (filterDefinition instanceof TableDataDefinition) {
            return ((TableDataDefinition) filterDefinition).calcu4ChartData(calculator);
        }
        if (filterDefinition instanceof ReportDataDefinition) {
            return ((ReportDataDefinition) filterDefinition).calcu4ChartData(calculator);
        }
        return null;
    }

    /**
     * The parameters the data depends on.
     */
    public String[] getDependence(Calculator calculator) {
        // Never null: no definition gives an empty array.
        return filterDefinition == null ? new String[0] : filterDefinition.getDependence(calculator);
    }

    /**
     * The drawn chart of the data (not yet laid out).
     */
    public ChartGlyph createGlyph(ChartData data) {
        ChartGlyph glyph = new ChartGlyph();
        glyph.setGeneralInfo(chartInfo);
        if (title != null) {
            glyph.setTitleGlyph(title.createGlyph());
            glyph.setTitlePosition(title.getPosition());
        }
        if (plot != null) {
            // The legend is built from the plot glyph, so the plot glyph must exist first.
            PlotGlyph plotGlyph = plot.createPlotGlyph(data);
            glyph.setPlotGlyph(plotGlyph);
            LegendGlyph legendGlyph = plot.createLegendGlyph(plotGlyph);
            glyph.setLegendGlyph(legendGlyph);
            // A data sheet is drawn only for rectangle plots, and only when it is set and visible.
            if (plot.getDataSheet() != null && plot.getDataSheet().isVisible() && plotGlyph instanceof RectanglePlotGlyph) {
                // Without a legend the sheet gets no items, not null.
                LegendItem[] items = legendGlyph == null ? new LegendItem[0] : legendGlyph.getItems();
                DataSheetGlyph sheet = new DataSheetGlyph(plotGlyph, items);
                sheet.setFont(plot.getDataSheet().getFont());
                sheet.setFormat(plot.getDataSheet().getFormat());
                sheet.setGeneralInfo(plot.getDataSheet());
                // notShowAllAttr is applied to the x axis only when the data sheet is drawn.
                if (((RectanglePlotGlyph) plotGlyph).getxAxisGlyph() != null) {
                    ((RectanglePlotGlyph) plotGlyph).getxAxisGlyph().notShowAllAttr();
                }
                glyph.setDataSheetGlyph(sheet);
            }
        }
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are read. The Chart element's own attributes are not read here.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (Title.XML_TAG.equals(tag)) {
            title = (Title) reader.readXMLObject(new Title());
        } else if (GeneralInfo.XML_TAG.equals(tag)) {
            chartInfo = (GeneralInfo) reader.readXMLObject(new GeneralInfo());
        } else if (Plot.XML_TAG.equals(tag)) {
            XMLable p = GeneralXMLTools.readXMLable(reader);
            // A read object that is not a Plot is ignored, and the previous plot stays.
            if (p instanceof Plot) {
                plot = (Plot) p;
            }
        } else if ("FilterDefinition".equals(tag)) {
            XMLable d = GeneralXMLTools.readXMLable(reader);
            // The same holds for the definition: anything that is not a TopDefinition leaves it
            // unchanged.
            if (d instanceof TopDefinition) {
                filterDefinition = (TopDefinition) d;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("class", getClass().getName());
        if (title != null) {
            title.writeXML(writer);
        }
        if (chartInfo != null) {
            chartInfo.writeXML(writer);
        }
        // The plot and definition are written under the tags readXML looks for.
        GeneralXMLTools.writeXMLable(writer, plot, Plot.XML_TAG);
        GeneralXMLTools.writeXMLable(writer, filterDefinition, "FilterDefinition");
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Each non-null part is cloned, so edits to the copy do not reach this chart.
        Chart cloned = (Chart) super.clone();
        if (title != null) {
            cloned.title = (Title) title.clone();
        }
        if (plot != null) {
            cloned.plot = (Plot) plot.clone();
        }
        if (filterDefinition != null) {
            cloned.filterDefinition = (TopDefinition) filterDefinition.clone();
        }
        if (chartInfo != null) {
            cloned.chartInfo = (GeneralInfo) chartInfo.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof Chart && ComparatorUtils.equals(((Chart) o).title, title)
                && ComparatorUtils.equals(((Chart) o).plot, plot)
                && ComparatorUtils.equals(((Chart) o).filterDefinition, filterDefinition)
                && ComparatorUtils.equals(((Chart) o).chartInfo, chartInfo);
    }
}
