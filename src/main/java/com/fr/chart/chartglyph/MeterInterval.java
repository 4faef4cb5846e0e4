package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.chart.chartdata.TopChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * A band of a meter's dial between two values (formulas), drawn in its colour.
 */
public class MeterInterval implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MeterInterval";

    private String label = "";
    private Formula beginValue;
    private Formula endValue;
    private Color backgroundColor = Color.lightGray;
    private double startResult;
    private double endResult;

    public MeterInterval() {
    }

    public MeterInterval(String label, Formula beginValue, Formula endValue) {
        this.label = label;
        this.beginValue = beginValue;
        this.endValue = endValue;
        // Results are worked out at once with a fresh calculator, so the getters have numbers
        // before dealFormula runs.
        this.startResult = numberOf(beginValue, null);
        this.endResult = numberOf(endValue, null);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setBeginValue(Formula beginValue) {
        this.beginValue = beginValue;
        // Every setter recomputes its result, so the number follows the formula that was set.
        this.startResult = numberOf(beginValue, null);
    }

    public Formula getBeginValue() {
        return beginValue;
    }

    public void setEndValue(Formula endValue) {
        this.endValue = endValue;
        this.endResult = numberOf(endValue, null);
    }

    public Formula getEndValue() {
        return endValue;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public double getStartValueResult() {
        return startResult;
    }

    public double getEndValueResult() {
        return endResult;
    }

    /**
     * Works out the begin and end formulas.
     */
    public void dealFormula(Calculator calculator) {
        // Evaluating with the report's calculator replaces the numbers worked out without it.
        startResult = numberOf(beginValue, calculator);
        endResult = numberOf(endValue, calculator);
    }

    /**
     * The formulas to work out, for the report's execution order.
     */
    public void buidExecuteSequenceList(List list, Calculator calculator) {
        // instanceof is false for null, so an unset formula is never added.
        if (beginValue instanceof Formula) {
            list.add(beginValue);
        }
        if (endValue instanceof Formula) {
            list.add(endValue);
        }
    }

    /**
     * Cell references in the formulas follow row/column edits.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (beginValue != null) {
            beginValue.modColumnRow(mod);
        }
        if (endValue != null) {
            endValue.modColumnRow(mod);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("label", label);
        // The JSON carries the computed numbers, not the formulas.
        jo.put("start", startResult);
        jo.put("end", endResult);
        jo.put("color", StableUtils.javaColorToCSSColor(backgroundColor));
        return jo;
    }

    private static double numberOf(Object value, Calculator calculator) {
        Object result = value;
        if (value instanceof Formula) {
            try {
                // Without a calculator a new one is made. A failed evaluation is logged and counts
                // as 0.
                result = (calculator == null ? Calculator.createCalculator() : calculator).eval((Formula) value);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                result = null;
            }
        }
        Number n = TopChartData.toNumber(result);
        // A null or non-numeric result counts as 0.
        return n == null ? 0 : n.doubleValue();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            // A missing label reads as "" and a missing colour as light gray.
            label = reader.getAttrAsString("label", "");
            backgroundColor = reader.getAttrAsColor("color", Color.lightGray);
        } else if ("Begin".equals(tag) || "End".equals(tag)) {
            final boolean begin = "Begin".equals(tag);
            // "Begin" and "End" each wrap one "O" child that holds the value.
            reader.readXMLObject(child -> {
                if (child.isChildNode() && "O".equals(child.getTagName())) {
                    Object v = GeneralXMLTools.readObject(child);
                    // A value that is not a Formula becomes a formula of its string text; null
                    // stays null, and its result is 0.
                    Formula f = v instanceof Formula ? (Formula) v : (v == null ? null : new Formula(String.valueOf(v)));
                    if (begin) {
                        setBeginValue(f);
                    } else {
                        setEndValue(f);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("label", label == null ? "" : label);
        // A null colour writes no attribute, so reading it back gives light gray.
        if (backgroundColor != null) {
            writer.attr("color", backgroundColor.getRGB());
        }
        writer.end();
        writer.startTAG("Begin");
        GeneralXMLTools.writeObject(writer, beginValue);
        writer.end();
        writer.startTAG("End");
        GeneralXMLTools.writeObject(writer, endValue);
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MeterInterval cloned = (MeterInterval) super.clone();
        // The formulas are copied so edits to cell references in the clone stay in it. The
        // computed numbers are primitives and already copied.
        if (beginValue instanceof Formula) {
            cloned.beginValue = (Formula) beginValue.clone();
        }
        if (endValue instanceof Formula) {
            cloned.endValue = (Formula) endValue.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Only label, formulas and colour are compared, not the computed results.
        return o instanceof MeterInterval && ComparatorUtils.equals(((MeterInterval) o).label, label)
                && ComparatorUtils.equals(((MeterInterval) o).beginValue, beginValue)
                && ComparatorUtils.equals(((MeterInterval) o).endValue, endValue)
                && ComparatorUtils.equals(((MeterInterval) o).backgroundColor, backgroundColor);
    }
}
