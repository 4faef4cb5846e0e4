package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.Format;

/**
 * The settings of an axis: position (1 top, 2 left, 3 bottom, 4 right), labels, line, grid,
 * custom range and unit, log scale, reversal. createAxisGlyph gives the drawn axis for data.
 */
public abstract class Axis implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Axis";

    private int position = AxisGlyph.BOTTOM;
    private TextAttr textAttr = new TextAttr();
    private Format format;
    private boolean isPercentage = false;
    private boolean isShowAxisLabel = true;
    private int mainGridStyle = 0;
    private Color mainGridColor = new Color(192, 192, 192);
    private int axisStyle = 1;
    private Color axisColor = Color.gray;
    private int tickMarkType = 2;
    private boolean axisReversed = false;
    private boolean log = false;
    private double logBase = 10;
    /**
     * A null value means "not custom": initAxisGlyph then leaves the glyph's own choice in place.
     */
    private Double customMinValue;
    private Double customMaxValue;
    private Double customMainUnit;
    private int labelNumber = 0;
    private String showUnit;

    public Axis() {
    }

    public Axis(int position) {
        this.position = position;
    }

    /**
     * The drawn axis for the data.
     */
    public abstract AxisGlyph createAxisGlyph(ChartData data);

    /**
     * Passes every setting to the drawn axis.
     */
    protected void initAxisGlyph(AxisGlyph glyph) {
        glyph.setPosition(position);
        glyph.setTextAttr(textAttr);
        glyph.setFormat(format);
        glyph.setPercentage(isPercentage);
        glyph.setShowAxisLabel(isShowAxisLabel);
        glyph.setMainGridStyle(mainGridStyle);
        glyph.setMainGridColor(mainGridColor);
        glyph.setLineStyle(axisStyle);
        glyph.setLineColor(axisColor);
        glyph.setTickMarkType(tickMarkType);
        glyph.setAxisReversed(axisReversed);
        glyph.setLog(log);
        glyph.setLogBase(logBase);
        glyph.setLabelNumber(labelNumber);
        glyph.setShowUnit(showUnit);
        if (customMinValue != null) {
            glyph.setCustomMinValue(true);
            glyph.setMinValue(customMinValue.doubleValue());
        }
        if (customMaxValue != null) {
            glyph.setCustomMaxValue(true);
            glyph.setMaxValue(customMaxValue.doubleValue());
        }
        // A unit of zero or less is ignored. For example, customMainUnit 0 leaves the glyph
        // working out its own unit.
        if (customMainUnit != null && customMainUnit.doubleValue() > 0) {
            glyph.setCustomMainUnit(true);
            // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its
            // long binary expansion.
            glyph.setMainUnit(BigDecimal.valueOf(customMainUnit.doubleValue()));
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public void setPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public void setShowAxisLabel(boolean isShowAxisLabel) {
        this.isShowAxisLabel = isShowAxisLabel;
    }

    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public void setAxisStyle(int axisStyle) {
        this.axisStyle = axisStyle;
    }

    public int getAxisStyle() {
        return axisStyle;
    }

    public void setAxisColor(Color axisColor) {
        this.axisColor = axisColor;
    }

    public Color getAxisColor() {
        return axisColor;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public boolean hasAxisReversed() {
        return axisReversed;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isLog() {
        return log;
    }

    public void setLogBase(double logBase) {
        this.logBase = logBase;
    }

    public double getLogBase() {
        return logBase;
    }

    public void setCustomMinValue(Double customMinValue) {
        this.customMinValue = customMinValue;
    }

    public Double getCustomMinValue() {
        return customMinValue;
    }

    public void setCustomMaxValue(Double customMaxValue) {
        this.customMaxValue = customMaxValue;
    }

    public Double getCustomMaxValue() {
        return customMaxValue;
    }

    public void setCustomMainUnit(Double customMainUnit) {
        this.customMainUnit = customMainUnit;
    }

    public Double getCustomMainUnit() {
        return customMainUnit;
    }

    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    public int getLabelNumber() {
        return labelNumber;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("AxisAttr".equals(tag)) {
            // A missing position keeps the current one, which a subclass may already have set.
            // Most other attributes fall back to fixed defaults.
            position = reader.getAttrAsInt("position", position);
            isPercentage = reader.getAttrAsBoolean("isPercentage", false);
            isShowAxisLabel = reader.getAttrAsBoolean("isShowAxisLabel", true);
            mainGridStyle = reader.getAttrAsInt("mainGridStyle", 0);
            // Missing colours keep the current values instead of resetting.
            mainGridColor = reader.getAttrAsColor("mainGridColor", mainGridColor);
            axisStyle = reader.getAttrAsInt("axisStyle", 1);
            axisColor = reader.getAttrAsColor("axisColor", axisColor);
            tickMarkType = reader.getAttrAsInt("tickMarkType", 2);
            axisReversed = reader.getAttrAsBoolean("axisReversed", false);
            log = reader.getAttrAsBoolean("log", false);
            logBase = reader.getAttrAsDouble("logBase", 10);
            labelNumber = reader.getAttrAsInt("labelNumber", 0);
            showUnit = reader.getAttrAsString("showUnit", null);
            // These are parsed from strings, so a missing or unparsable value becomes null (not
            // custom) rather than 0.
            customMinValue = readDouble(reader, "customMinValue");
            customMaxValue = readDouble(reader, "customMaxValue");
            customMainUnit = readDouble(reader, "customMainUnit");
        } else if (TextAttr.XML_TAG.equals(tag)) {
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if ("Format".equals(tag)) {
            format = BaseXMLUtils.readFormat(reader);
        }
    }

    /**
     * Returns null for an absent or malformed attribute. For example, "2.5" gives 2.5 and "abc"
     * gives null.
     */
    private static Double readDouble(XMLableReader reader, String name) {
        String v = reader.getAttrAsString(name, null);
        if (v == null) {
            return null;
        }
        try {
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Records the concrete subclass name along with the element.
        writer.startTAG(XML_TAG).attr("class", getClass().getName());
        writer.startTAG("AxisAttr").attr("position", position).attr("isPercentage", isPercentage)
                .attr("isShowAxisLabel", isShowAxisLabel).attr("mainGridStyle", mainGridStyle)
                .attr("axisStyle", axisStyle).attr("tickMarkType", tickMarkType).attr("axisReversed", axisReversed)
                .attr("log", log).attr("logBase", logBase).attr("labelNumber", labelNumber);
        // Null colours, unit text and custom values are left out. On reading, the missing custom
        // values come back as null.
        if (mainGridColor != null) {
            // The colour is written as Color.getRGB's packed int.
            writer.attr("mainGridColor", mainGridColor.getRGB());
        }
        if (axisColor != null) {
            writer.attr("axisColor", axisColor.getRGB());
        }
        if (showUnit != null) {
            writer.attr("showUnit", showUnit);
        }
        if (customMinValue != null) {
            writer.attr("customMinValue", customMinValue.doubleValue());
        }
        if (customMaxValue != null) {
            writer.attr("customMaxValue", customMaxValue.doubleValue());
        }
        if (customMainUnit != null) {
            writer.attr("customMainUnit", customMainUnit.doubleValue());
        }
        // This must run before end(), while AxisAttr is still the open element. Attributes added
        // after that would not land on AxisAttr.
        writeOwnAttr(writer);
        writer.end();
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        // readXML picks children by tag name, so the order of TextAttr and Format here is not
        // needed for reading.
        BaseXMLUtils.writeFormat(writer, format);
        writer.end();
    }

    /**
     * Subclasses add attributes to the AxisAttr element.
     */
    protected void writeOwnAttr(XMLPrintWriter writer) {
    }

    /**
     * TextAttr and Format are copied so that clones do not share them.
     */
    public Object clone() throws CloneNotSupportedException {
        Axis cloned = (Axis) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Also compares the runtime class, so two different axis subclasses with identical
        // settings are never equal.
        if (!(o instanceof Axis) || o.getClass() != getClass()) {
            return false;
        }
        Axis a = (Axis) o;
        return a.position == position && ComparatorUtils.equals(a.textAttr, textAttr) && ComparatorUtils.equals(a.format, format)
                && a.isPercentage == isPercentage && a.isShowAxisLabel == isShowAxisLabel && a.mainGridStyle == mainGridStyle
                && ComparatorUtils.equals(a.mainGridColor, mainGridColor) && a.axisStyle == axisStyle
                && ComparatorUtils.equals(a.axisColor, axisColor) && a.tickMarkType == tickMarkType
                && a.axisReversed == axisReversed && a.log == log && a.logBase == logBase
                && ComparatorUtils.equals(a.customMinValue, customMinValue) && ComparatorUtils.equals(a.customMaxValue, customMaxValue)
                && ComparatorUtils.equals(a.customMainUnit, customMainUnit) && a.labelNumber == labelNumber
                && ComparatorUtils.equals(a.showUnit, showUnit);
    }
}
