package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A value axis: left (2) by default, right (4) for a second axis; grid lines on.
 */
public class ValueAxis extends Axis {
    private static final long serialVersionUID = 1L;

    private boolean alignZeroValue = false;

    public ValueAxis() {
        // The default position is the left side.
        this(AxisGlyph.LEFT);
    }

    public ValueAxis(int position) {
        super(position);
        // Every value axis starts with main grid style 1. XYScatterPlot resets its x axis to 0.
        setMainGridStyle(1);
    }

    public void setAlignZeroValue(boolean alignZeroValue) {
        this.alignZeroValue = alignZeroValue;
    }

    public boolean isAlignZeroValue() {
        return alignZeroValue;
    }

    /**
     * The plot works out the range (initMinMaxValue) from its data.
     */
    public AxisGlyph createAxisGlyph(ChartData data) {
        ValueAxisGlyph glyph = new ValueAxisGlyph();
        initAxisGlyph(glyph);
        // The glyph's range is left unset. The calling plot must call initMinMaxValue.
        glyph.setAlignZeroValue(alignZeroValue);
        return glyph;
    }

    protected void writeOwnAttr(XMLPrintWriter writer) {
        // Written in the axis attribute node and read back from AxisAttr. A missing attribute
        // reads as false.
        writer.attr("alignZeroValue", alignZeroValue);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "AxisAttr".equals(reader.getTagName())) {
            alignZeroValue = reader.getAttrAsBoolean("alignZeroValue", false);
        }
    }

    public boolean equals(Object o) {
        return o instanceof ValueAxis && super.equals(o) && ((ValueAxis) o).alignZeroValue == alignZeroValue;
    }
}
