package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Columns (or, horizontal, bars): side by side, stacked or percent stacked.
 */
public class Bar2DPlot extends CategoryPlot {
    private static final long serialVersionUID = 1L;

    private boolean isHorizontal = false;
    private double seriesOverlapPercent = -0.2;
    private double categoryIntervalPercent = 2.0;
    private boolean simulation3D = false;

    /**
     * The read defaults for overlap and interval repeat the field defaults above, so missing
     * attributes restore them.
     */
    public Bar2DPlot() {
        super();
    }

    public Bar2DPlot(boolean isStacked) {
        super();
        setStacked(isStacked);
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        Bar2DPlotGlyph plotGlyph = new Bar2DPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setHorizontal(isHorizontal);
        plotGlyph.setSeriesOverlapPercent(seriesOverlapPercent);
        plotGlyph.setCategoryIntervalPercent(categoryIntervalPercent);
        plotGlyph.setSimulation3D(simulation3D);
        installAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    /**
     * Horizontal bars put the categories on the left and the values at the bottom.
     */
    public void setHorizontal(boolean isHorizontal) {
        // This overwrites any position set earlier on these axes. The second axis goes to TOP or
        // RIGHT. Axes that are null are skipped.
        this.isHorizontal = isHorizontal;
        if (getxAxis() != null) {
            getxAxis().setPosition(isHorizontal ? AxisGlyph.LEFT : AxisGlyph.BOTTOM);
        }
        if (getyAxis() != null) {
            getyAxis().setPosition(isHorizontal ? AxisGlyph.BOTTOM : AxisGlyph.LEFT);
        }
        if (getSecondAxis() != null) {
            getSecondAxis().setPosition(isHorizontal ? AxisGlyph.TOP : AxisGlyph.RIGHT);
        }
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public double getSeriesOverlapPercent() {
        return seriesOverlapPercent;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    public void setSimulation3D(boolean simulation3D) {
        this.simulation3D = simulation3D;
    }

    public boolean isSimulation3D() {
        return simulation3D;
    }

    public String getPlotName() {
        // The name follows the orientation: "ChartF-Bar" when horizontal, "ChartF-Column"
        // otherwise.
        return Inter.getLocText(isHorizontal ? "ChartF-Bar" : "ChartF-Column");
    }

    public boolean isSupportSeriesDrag() {
        return true;
    }

    public boolean match4GUI(Plot plot) {
        // The cast runs only when super.match4GUI is true. For any other non-Bar2DPlot it would
        // throw ClassCastException.
        return super.match4GUI(plot) && ((Bar2DPlot) plot).isHorizontal == isHorizontal;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Bar2DAttr".equals(reader.getTagName())) {
            // Goes through setHorizontal so the axes are moved as well. Positions already read for
            // axes earlier in the XML are overwritten.
            setHorizontal(reader.getAttrAsBoolean("isHorizontal", false));
            seriesOverlapPercent = reader.getAttrAsDouble("overlap", -0.2);
            categoryIntervalPercent = reader.getAttrAsDouble("interval", 2.0);
            simulation3D = reader.getAttrAsBoolean("simulation3D", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The attributes are named "overlap" and "interval", not after the fields. readXML must
        // use the same names.
        writer.startTAG("Bar2DAttr").attr("isHorizontal", isHorizontal).attr("overlap", seriesOverlapPercent)
                .attr("interval", categoryIntervalPercent).attr("simulation3D", simulation3D).end();
    }

    public boolean equals(Object o) {
        return o instanceof Bar2DPlot && super.equals(o) && ((Bar2DPlot) o).isHorizontal == isHorizontal
                && ((Bar2DPlot) o).seriesOverlapPercent == seriesOverlapPercent
                && ((Bar2DPlot) o).categoryIntervalPercent == categoryIntervalPercent
                && ((Bar2DPlot) o).simulation3D == simulation3D;
    }
}
