package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of a plot's series: a default attribute and condition attributes that override
 * it for the series (or points) their conditions match. The first matching condition that has an
 * attribute of the asked kind wins, then the default; when neither has it, a new attribute of
 * that kind with its defaults (a colour from the series colours) is answered.
 */
public class ConditionCollection implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ConditionCollection";

    private ConditionAttr defaultAttr = new ConditionAttr();
    private List<ConditionAttr> conditionAttrs = new ArrayList<ConditionAttr>();

    public ConditionCollection() {
    }

    public void setDefaultAttr(ConditionAttr defaultAttr) {
        this.defaultAttr = defaultAttr;
    }

    public ConditionAttr getDefaultAttr() {
        return defaultAttr;
    }

    public void addConditionAttr(ConditionAttr attr) {
        if (attr != null) {
            conditionAttrs.add(attr);
        }
    }

    public void clearConditionAttr() {
        conditionAttrs.clear();
    }

    public int getConditionAttrSize() {
        return conditionAttrs.size();
    }

    public ConditionAttr getConditionAttr(int index) {
        return conditionAttrs.get(index);
    }

    public DataSeriesCondition getDataSeriesCondition(Class clazz, int seriesIndex) {
        // Only the series index is known here. A category index of -1 means no category index is
        // given to conditions.
        return getDataSeriesCondition(clazz, new PointInfo(seriesIndex, -1, null, null, null), null);
    }

    public DataSeriesCondition getDataSeriesCondition(Class clazz, DataSeries series) {
        return getDataSeriesCondition(clazz, series, null);
    }

    public DataSeriesCondition getDataSeriesCondition(Class clazz, DataSeries series, Color[] defaultColors) {
        return getDataSeriesCondition(clazz, PointInfo.of(series), defaultColors);
    }

    public DataSeriesCondition getDataSeriesCondition(Class clazz, DataPoint dp, Color[] defaultColors) {
        return getDataSeriesCondition(clazz, PointInfo.of(dp), defaultColors);
    }

    private DataSeriesCondition getDataSeriesCondition(Class clazz, PointInfo info, Color[] defaultColors) {
        DataSeriesCondition found = findDataSeriesCondition(clazz, info);
        if (found != null) {
            return found;
        }
        // May still be null when the class cannot be created.
        return createDefault(clazz, info.seriesIndex, defaultColors);
    }

    /**
     * The attribute of the class from the first matching condition, then from the default; null
     * when none has one.
     */
    private DataSeriesCondition findDataSeriesCondition(Class clazz, PointInfo info) {
        // Conditions are tried in list order. A condition without an attribute of this kind is
        // passed over and not evaluated, even if it would hold.
        for (int i = 0; i < conditionAttrs.size(); i++) {
            ConditionAttr attr = conditionAttrs.get(i);
            DataSeriesCondition existed = attr.getExisted(clazz);
            if (existed != null && matches(attr, info)) {
                return existed;
            }
        }
        // A missing default attribute counts as having no attributes.
        return defaultAttr == null ? null : defaultAttr.getExisted(clazz);
    }

    private DataSeriesCondition createDefault(Class clazz, int seriesIndex, Color[] defaultColors) {
        if (clazz == AttrColor.class) {
            Color color = null;
            if (defaultColors != null && defaultColors.length > 0) {
                // A negative index counts as 0. Colours repeat by series: series 7 with 5 colours
                // gets colour 2. A null or empty array falls back to the chart colours.
                color = defaultColors[Math.max(0, seriesIndex) % defaultColors.length];
            } else {
                color = ChartConstants.CHART_COLOR_ARRAY[Math.max(0, seriesIndex) % ChartConstants.CHART_COLOR_ARRAY.length];
            }
            return new AttrColor(color);
        }
        try {
            // Needs a no-argument constructor; a failure is logged and null returned.
            return (DataSeriesCondition) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The condition attribute that matches the series (the first one), else the default.
     */
    public ConditionAttr getAttrBySeriesIndex(int seriesIndex) {
        return getAttrByInfo(new PointInfo(seriesIndex, -1, null, null, null));
    }

    public ConditionAttr getAttrByResult(DataSeries series) {
        return getAttrByInfo(PointInfo.of(series));
    }

    /**
     * Takes the first condition attribute that matches, whatever attributes it holds; if none
     * matches, the default, which may be null.
     */
    private ConditionAttr getAttrByInfo(PointInfo info) {
        for (int i = 0; i < conditionAttrs.size(); i++) {
            if (matches(conditionAttrs.get(i), info)) {
                return conditionAttrs.get(i);
            }
        }
        return defaultAttr;
    }

    /**
     * Gives the drawing style of the series its colour, opacity and line style, and the border,
     * background and label contents where some attribute sets them.
     */
    public void changeStyleConditionWithInfo(StyleContactWithConditionCollection style, DataSeries series, Color[] colors) {
        changeStyle(style, PointInfo.of(series), colors);
    }

    public void changeStyleConditionWithInfo(StyleContactWithConditionCollection style, DataPoint dp, Color[] colors) {
        changeStyle(style, PointInfo.of(dp), colors);
    }

    private void changeStyle(StyleContactWithConditionCollection style, PointInfo info, Color[] colors) {
        if (style == null) {
            return;
        }
        // Colour and opacity are always given, from defaults when no attribute sets them. The
        // other styles are changed only when some attribute sets them, so otherwise the style
        // keeps its own.
        style.changeStyleAttrColor((AttrColor) getDataSeriesCondition(AttrColor.class, info, colors));
        style.changeStyleAttrAlpha((AttrAlpha) getDataSeriesCondition(AttrAlpha.class, info, colors));
        DataSeriesCondition line = findDataSeriesCondition(AttrLineStyle.class, info);
        if (line != null) {
            style.changeStyleAttrLineStyle((AttrLineStyle) line);
        }
        DataSeriesCondition border = findDataSeriesCondition(AttrBorder.class, info);
        if (border != null) {
            style.changeStyleAttrBorder((AttrBorder) border);
        }
        DataSeriesCondition background = findDataSeriesCondition(AttrBackground.class, info);
        if (background != null) {
            style.changeStyleAttrBackground((AttrBackground) background);
        }
        DataSeriesCondition contents = findDataSeriesCondition(AttrContents.class, info);
        if (contents != null) {
            style.changeStyleAttrContents((AttrContents) contents);
        }
    }

    /**
     * Whether the condition of the attribute holds for the series/point: the condition's column
     * names (series index and name, category index and name, value, in any of the locales) are
     * given their values. Indexes count from 1.
     */
    private boolean matches(ConditionAttr attr, PointInfo info) {
        Condition condition = attr.getCondition();
        // An attribute with no condition never matches.
        if (condition == null) {
            return false;
        }
        List<ParameterProvider> paras = new ArrayList<ParameterProvider>();
        // Indexes reach the condition counted from 1: series index 0 is seen as 1.
        addParas(paras, ChartConstants.SERIES_INDEX_KEYS, ChartConstants.SERIES_INDEX, Integer.valueOf(info.seriesIndex + 1));
        // Only points have a category index; a series gives no category index parameter.
        if (info.categoryIndex >= 0) {
            addParas(paras, ChartConstants.CAGORY_INDEX_KEYS, ChartConstants.CATEGORY_INDEX, Integer.valueOf(info.categoryIndex + 1));
        }
        addParas(paras, ChartConstants.SERIES_NAME_KEYS, ChartConstants.SERIES_NAME, info.seriesName);
        addParas(paras, ChartConstants.CATEGORY_NAME_KEYS, ChartConstants.CATEGORY_NAME, info.categoryName);
        addParas(paras, ChartConstants.VALUE_KEYS, ChartConstants.VALUE, info.value);
        // A new calculator each time, so no parameters carry over from one test to the next.
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(paras.toArray(new ParameterProvider[paras.size()])));
        try {
            // A condition that fails to evaluate counts as no match.
            return condition.eval(null, calculator);
        } catch (Exception e) {
            return false;
        }
    }

    private static void addParas(List<ParameterProvider> paras, String[] keys, String current, Object value) {
        // A null value gives no parameter at all, so a series without a name gives no series-name
        // parameter.
        if (value == null) {
            return;
        }
        // The value goes under the current key and under every other key in the list. The current
        // key is skipped in the loop, so it is not added twice.
        paras.add(new Parameter(current, value));
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (!ComparatorUtils.equals(keys[i], current)) {
                paras.add(new Parameter(keys[i], value));
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("DefaultAttr".equals(tag)) {
            String cls = reader.getAttrAsString("class", null);
            // Only the CustomAttr class name builds a CustomAttr; any other or missing class is
            // read as a plain ConditionAttr.
            ConditionAttr attr = CustomAttr.class.getName().equals(cls) ? new CustomAttr() : new ConditionAttr();
            reader.readXMLObject(child -> {
                if (child.isChildNode() && ConditionAttr.XML_TAG.equals(child.getTagName())) {
                    child.readXMLObject(attr);
                }
            });
            defaultAttr = attr;
        } else if ("ConditionAttrList".equals(tag)) {
            // A read list replaces the condition attributes held.
            conditionAttrs.clear();
            reader.readXMLObject(child -> {
                if (child.isChildNode() && "List".equals(child.getTagName())) {
                    String cls = child.getAttrAsString("class", null);
                    ConditionAttr attr = CustomAttr.class.getName().equals(cls) ? new CustomAttr() : new ConditionAttr();
                    child.readXMLObject(grand -> {
                        if (grand.isChildNode() && ConditionAttr.XML_TAG.equals(grand.getTagName())) {
                            grand.readXMLObject(attr);
                        }
                    });
                    conditionAttrs.add(attr);
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (defaultAttr != null) {
            // The class name is written so that readXML can build a CustomAttr again.
            writer.startTAG("DefaultAttr").attr("class", defaultAttr.getClass().getName());
            defaultAttr.writeXML(writer);
            writer.end();
        }
        writer.startTAG("ConditionAttrList");
        for (int i = 0; i < conditionAttrs.size(); i++) {
            writer.startTAG("List").attr("class", conditionAttrs.get(i).getClass().getName());
            conditionAttrs.get(i).writeXML(writer);
            writer.end();
        }
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A deep copy: the default and each condition attribute are cloned.
        ConditionCollection cloned = (ConditionCollection) super.clone();
        if (defaultAttr != null) {
            cloned.defaultAttr = (ConditionAttr) defaultAttr.clone();
        }
        cloned.conditionAttrs = new ArrayList<ConditionAttr>();
        for (int i = 0; i < conditionAttrs.size(); i++) {
            cloned.conditionAttrs.add((ConditionAttr) conditionAttrs.get(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ConditionCollection && ComparatorUtils.equals(((ConditionCollection) o).defaultAttr, defaultAttr)
                && ComparatorUtils.equals(((ConditionCollection) o).conditionAttrs, conditionAttrs);
    }

    /**
     * What a condition can test of a series or point.
     */
    private static class PointInfo {
        private final int seriesIndex;
        private final int categoryIndex;
        private final String seriesName;
        private final String categoryName;
        private final Object value;

        PointInfo(int seriesIndex, int categoryIndex, String seriesName, String categoryName, Object value) {
            this.seriesIndex = seriesIndex;
            this.categoryIndex = categoryIndex;
            this.seriesName = seriesName;
            this.categoryName = categoryName;
            this.value = value;
        }

        static PointInfo of(DataSeries series) {
            if (series == null) {
                // A null series is treated as series 0 with no name.
                return new PointInfo(0, -1, null, null, null);
            }
            return new PointInfo(series.getSeriesIndex(), -1, series.getSeriesName(), null, null);
        }

        static PointInfo of(DataPoint dp) {
            if (dp == null) {
                return new PointInfo(0, -1, null, null, null);
            }
            // A null point value stays null, so conditions get no value parameter for it.
            return new PointInfo(dp.getSeriesIndex(), dp.getCategoryIndex(), dp.getSeriesName(), dp.getCategoryName(),
                    dp.isValueIsNull() ? null : Double.valueOf(dp.getValue()));
        }
    }
}
