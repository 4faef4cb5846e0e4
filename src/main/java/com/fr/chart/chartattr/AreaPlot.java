package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

/**
 * An area chart: each series fills the area under its line (stacked on the earlier ones).
 */
public class AreaPlot extends CategoryPlot {
    private static final long serialVersionUID = 1L;

    /**
     * Areas run from the first category's tick to the last one's: labels stand on the ticks.
     */
    public AreaPlot() {
        super();
        ((CategoryAxis) getxAxis()).setDrawBetweenTick(false);
    }

    /**
     * The value is passed to the glyph when it is made. Later changes do not reach glyphs already
     * created.
     */
    private boolean isCurve = false;

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    public boolean isCurve() {
        return isCurve;
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        AreaPlotGlyph plotGlyph = new AreaPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setCurve(isCurve);
        installAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    /**
     * Every series of this plot is created as a DataSeries4Area.
     */
    protected DataSeries createDataSeries(int seriesIndex) {
        return new DataSeries4Area(seriesIndex);
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Area");
    }

    public void readXML(com.fr.stable.xml.XMLableReader reader) {
        super.readXML(reader);
        // The curve flag comes only from the AreaAttr child. Without it, isCurve is reset to
        // false.
        if (reader.isChildNode() && "AreaAttr".equals(reader.getTagName())) {
            isCurve = reader.getAttrAsBoolean("isCurve", false);
        }
    }

    public void writeXML(com.fr.stable.xml.XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("AreaAttr").attr("isCurve", isCurve).end();
    }

    public boolean equals(Object o) {
        return o instanceof AreaPlot && super.equals(o) && ((AreaPlot) o).isCurve == isCurve;
    }
}
