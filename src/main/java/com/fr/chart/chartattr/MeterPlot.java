package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.MeterPlotGlyph;
import com.fr.chart.chartglyph.MeterStyle;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A meter (gauge): a dial a value, the needle at the value, coloured intervals.
 */
public class MeterPlot extends Plot {
    private static final long serialVersionUID = 1L;

    private MeterStyle meterStyle;

    public MeterPlot() {
        this(new MeterStyle());
    }

    public MeterPlot(MeterStyle meterStyle) {
        this.meterStyle = meterStyle;
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        MeterPlotGlyph plotGlyph = new MeterPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        plotGlyph.setMeterStyle(meterStyle);
        return plotGlyph;
    }

    /**
     * A sample value for previews.
     */
    public ChartData defaultChartData() {
        // The sample has one unnamed category with the value 70.
        return new com.fr.chart.chartdata.MeterChartData(new Object[]{""}, new Object[]{"70"});
    }

    public void dealFormula(Calculator calculator) {
        // The setter accepts null, and then there are no formulas to work out.
        if (meterStyle != null) {
            meterStyle.dealFormula(calculator);
        }
    }

    public void setMeterStyle(MeterStyle meterStyle) {
        this.meterStyle = meterStyle;
    }

    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Meter");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "MeterStyleHolder".equals(reader.getTagName())) {
            reader.readXMLObject(child -> {
                if (child.isChildNode() && child.getTagName().startsWith("Meter")) {
                    // The new style comes from createMeterStyle, so a subclass reads into its own
                    // style class. Only child tags whose names start with "Meter" are read. The
                    // read style replaces the current one only after reading finishes.
                    MeterStyle style = createMeterStyle();
                    child.readXMLObject(style);
                    meterStyle = style;
                }
            });
        }
    }

    /**
     * Subclasses override this so that reading yields their own style kind.
     */
    protected MeterStyle createMeterStyle() {
        return new MeterStyle();
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // With no style, no holder tag is written. On reading, the plot then keeps the style its
        // constructor gave it.
        if (meterStyle != null) {
            writer.startTAG("MeterStyleHolder");
            meterStyle.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        MeterPlot cloned = (MeterPlot) super.clone();
        if (meterStyle != null) {
            // The clone holds a clone of the style rather than the same instance.
            cloned.meterStyle = (MeterStyle) meterStyle.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof MeterPlot && super.equals(o) && ComparatorUtils.equals(((MeterPlot) o).meterStyle, meterStyle);
    }
}
