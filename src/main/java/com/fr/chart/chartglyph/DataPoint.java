package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrContents;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.script.NameSpace;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;

import java.awt.Graphics;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * One value of one series in one category, with the glyph that draws it, its label and tooltip.
 */
public class DataPoint extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    private int seriesIndex;
    private int categoryIndex;
    private String seriesName;
    private Object seriesOriginalName;
    private String categoryName;
    private Object categoryOriginalName;
    private double value;
    /**
     * A point with a null value keeps its stored number but is neither drawn nor labelled, and
     * passes null as its value in JSON.
     */
    private boolean valueIsNull = false;
    /**
     * NaN means no share was set, and the percent text is then empty.
     */
    private double percentValue = Double.NaN;
    private Shape shape;
    private Glyph drawImpl;
    private TextGlyph dataLabel;
    private String tooltip;

    public DataPoint() {
    }

    public String getType() {
        return "DataPoint";
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesOriginalName(Object seriesOriginalName) {
        this.seriesOriginalName = seriesOriginalName;
    }

    /**
     * The series name as found in the data; the shown name when none was kept.
     */
    public Object getSeriesOriginalName() {
        return seriesOriginalName == null ? seriesName : seriesOriginalName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryOriginalName(Object categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    public Object getCategoryOriginalName() {
        // Like the series name: the category as found in the data, else the shown name.
        return categoryOriginalName == null ? categoryName : categoryOriginalName;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    public double getPercentValue() {
        return percentValue;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    /**
     * The shape given, else the shape of the glyph that draws the point.
     */
    public Shape getShape() {
        // A shape that was set wins over the draw glyph's shape. The result is null when neither
        // is there.
        if (shape != null) {
            return shape;
        }
        return drawImpl == null ? null : drawImpl.getShape();
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDataLabel(TextGlyph dataLabel) {
        this.dataLabel = dataLabel;
    }

    public TextGlyph getDataLabel() {
        return dataLabel;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void draw(Graphics g, int resolution) {
        if (drawImpl != null && !valueIsNull) {
            drawImpl.draw(g, resolution);
        }
    }

    public void drawLabel(Graphics g, int resolution) {
        if (dataLabel != null && !valueIsNull) {
            dataLabel.draw(g, resolution);
        }
    }

    /**
     * Whether the template holds the parameter, ignoring case.
     */
    public boolean containsPara(String str, String para) {
        // Both sides are upper-cased, so "${value}" in a template matches "${VALUE}". A null
        // template or parameter never matches.
        return str != null && para != null && str.toUpperCase().contains(para.toUpperCase());
    }

    /**
     * The value as the contents' format shows it; without a format as a plain number.
     */
    public String getValueParaString(double value, AttrContents contents) {
        Format format = contents == null ? null : contents.getFormat();
        if (format != null) {
            // Only IllegalArgumentException is caught, so any other exception from the format
            // passes up to the caller.
            try {
                return format.format(value);
            } catch (IllegalArgumentException e) {
                // a date format on a number: plain number below
            }
        }
        return Utils.doubleToString(value);
    }

    /**
     * The share of the point as the contents' percent format shows it ("#.##%" by default).
     */
    public String getPercentParaString(AttrContents contents) {
        if (Double.isNaN(percentValue)) {
            return StringUtils.EMPTY;
        }
        Format format = contents == null ? null : contents.getPercentFormat();
        if (format == null) {
            // Example: 0.1234 shows as 12.34% and 0.5 as 50%.
            format = new DecimalFormat("#.##%");
        }
        return format.format(percentValue);
    }

    /**
     * The parameters a label template (${CATEGORY}, ${SERIES}, ${VALUE}, ${PERCENT}, ${BR}) is filled with.
     */
    public ParameterProvider[] getParameters4Labels(AttrContents contents) {
        // PERCENT is empty text when no share was set.
        return new Parameter[]{
                new Parameter("Category", getCategoryName()),
                new Parameter("Series", getSeriesName()),
                new Parameter("BR", AttrContents.RelineSeparation),
                new Parameter("PERCENT", getPercentParaString(contents)),
                new Parameter("Value", getValueParaString(getValue(), contents))
        };
    }

    /**
     * Fills the tooltip template of the contents: category, series, value and percent parts in
     * that order, one a line.
     */
    public String createHotTooltip(AttrContents contents) {
        String tip = "";
        // With no contents or an empty template the result is empty, and the stored tooltip is
        // left as it was.
        if (contents == null || StringUtils.isEmpty(contents.getSeriesLabel())) {
            return tip;
        }
        String str = contents.getSeriesLabel();
        if (containsPara(str, "${CATEGORY}")) {
            // Only which placeholders appear matters, not their order or the text around them.
            // Example: "${VALUE} ${CATEGORY}" still gives the category line first, then the value.
            tip += getCategoryName() + AttrContents.RelineSeparation;
        }
        if (containsPara(str, "${SERIES}")) {
            tip += getSeriesName() + AttrContents.RelineSeparation;
        }
        if (containsPara(str, "${VALUE}")) {
            tip += getValueParaString(getValue(), contents);
        }
        if (containsPara(str, "${PERCENT}")) {
            // Value and percent share one line, with a space between them only when both appear.
            tip += (containsPara(str, "${VALUE}") ? " " : "") + getPercentParaString(contents);
        }
        setTooltip(tip);
        return tip;
    }

    /**
     * The parameters a hyperlink of the point gets.
     */
    public NameSpace getParas4Hyperlink() {
        // Hyperlinks get the original data objects, not the shown names. The value is passed even
        // when the point's value is null.
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                new Parameter("CATEGORY", getCategoryOriginalName()),
                new Parameter("SERIES", getSeriesOriginalName()),
                new Parameter("VALUE", Double.valueOf(getValue()))
        });
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("type", getType());
        jo.put("seriesIndex", seriesIndex);
        jo.put("categoryIndex", categoryIndex);
        jo.put("seriesName", seriesName);
        jo.put("categoryName", categoryName);
        jo.put("value", valueIsNull ? null : Double.valueOf(value));
        if (tooltip != null) {
            jo.put("tooltip", tooltip);
        }
        if (drawImpl != null) {
            jo.put("drawImpl", drawImpl.toJSONObject());
        }
        if (dataLabel != null) {
            jo.put("dataLabel", dataLabel.toJSONObject());
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        // The draw glyph and the label are cloned, so the copy does not share them with this
        // point.
        DataPoint cloned = (DataPoint) super.clone();
        if (drawImpl != null) {
            cloned.drawImpl = (Glyph) drawImpl.clone();
        }
        if (dataLabel != null) {
            cloned.dataLabel = (TextGlyph) dataLabel.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DataPoint)) {
            return false;
        }
        DataPoint dp = (DataPoint) o;
        // Percent, shape, tooltip and original names take no part in equality. Values are compared
        // with ==, so two NaN values never match, while 0.0 and -0.0 do.
        return dp.seriesIndex == seriesIndex && dp.categoryIndex == categoryIndex && dp.value == value
                && dp.valueIsNull == valueIsNull && ComparatorUtils.equals(dp.seriesName, seriesName)
                && ComparatorUtils.equals(dp.categoryName, categoryName)
                && ComparatorUtils.equals(dp.drawImpl, drawImpl) && ComparatorUtils.equals(dp.dataLabel, dataLabel);
    }
}
