package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Chart data defined by report cells or formulas: the categories, and (in subclasses) the series
 * values. Formulas (=A1:A5, =[1,2,3] ...) are worked out with the calculator.
 */
public abstract class ReportDataDefinition extends TopDefinition {
    private static final long serialVersionUID = 1L;

    private Object categoryName;

    public void setCategoryName(Object categoryName) {
        this.categoryName = categoryName;
    }

    public Object getCategoryName() {
        return categoryName;
    }

    /**
     * Works out the data and applies the top-N, discard and present settings.
     */
    public ChartData calcu4ChartData(Calculator calculator) {
        ChartData data = null;
        try {
            // If creating the data fails, the error is logged and data stays null, so the method
            // returns null.
            data = createChartData(calculator);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Only TopChartData goes through the top-N, discard and present step.
        if (data instanceof TopChartData) {
            data = createTopChartData(data, calculator);
        }
        return data;
    }

    /**
     * The data of the definition; the stock definition gives open/high/low/close/volume.
     */
    protected ChartData createChartData(Calculator calculator) {
        // The stock case is handled here by a type check, not by an override in the stock
        // definition.
        if (this instanceof StockReportDefinition) {
            StockReportDefinition stock = (StockReportDefinition) this;
            return new StockChartData(evalArray(categoryName, calculator), evalArray(stock.getStockOpen(), calculator),
                    evalArray(stock.getStockHigh(), calculator), evalArray(stock.getStockLow(), calculator),
                    evalArray(stock.getStockClose(), calculator), evalArray(stock.getStockVolumn(), calculator));
        }
        return null;
    }

    /**
     * The values a cell reference or formula stands for: its result's elements, or the value alone.
     */
    public static Object[] evalArray(Object value, Calculator calculator) {
        Object result = evalValue(value, calculator);
        // A null result, including a formula that failed to evaluate, gives an empty array, never
        // null.
        if (result == null) {
            return new Object[0];
        }
        if (result instanceof FArray) {
            return ((FArray) result).toList().toArray();
        }
        if (result instanceof Object[]) {
            // An Object[] result is returned itself, not a copy.
            return (Object[]) result;
        }
        if (result instanceof Collection) {
            return ((Collection) result).toArray();
        }
        // A single value becomes a one-element array; for example, a formula giving 5 yields [5].
        return new Object[]{result};
    }

    /**
     * A formula's result, or the value itself.
     */
    public static Object evalValue(Object value, Calculator calculator) {
        if (value instanceof Formula) {
            try {
                // Without a calculator, a new one is created for each call.
                return (calculator == null ? Calculator.createCalculator() : calculator).eval((Formula) value);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return value;
    }

    /**
     * The parameters ($name) the formulas use.
     */
    public String[] getDependence(Calculator calculator) {
        Set<String> set = new LinkedHashSet<String>();
        List<Object> values = new ArrayList<Object>();
        collectValues(values);
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) instanceof Formula) {
                try {
                    String[] names = Calculator.relatedParameters(((Formula) values.get(i)).getContent());
                    for (int j = 0; j < names.length; j++) {
                        // Names get a "$" prefix. The set keeps first-seen order and drops
                        // duplicates, so two formulas that both use "area" give one "$area".
                        set.add("$" + names[j]);
                    }
                } catch (Exception e) {
                    // a formula that doesn't parse depends on nothing
                }
            }
        }
        return set.toArray(new String[set.size()]);
    }

    /**
     * The values (formulas) the definition holds.
     */
    protected void collectValues(List<Object> values) {
        // The category value is added even when it is null. Only Formula values are looked at
        // afterwards.
        values.add(categoryName);
        if (this instanceof StockReportDefinition) {
            StockReportDefinition stock = (StockReportDefinition) this;
            values.add(stock.getStockOpen());
            values.add(stock.getStockHigh());
            values.add(stock.getStockLow());
            values.add(stock.getStockClose());
            values.add(stock.getStockVolumn());
        }
    }

    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Category".equals(reader.getTagName())) {
            reader.readXMLObject(child -> {
                // Only the "O" child of the Category tag holds the category value.
                if (child.isChildNode() && "O".equals(child.getTagName())) {
                    categoryName = GeneralXMLTools.readObject(child);
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Category");
        // The category is written on every call, even when it is null.
        GeneralXMLTools.writeObject(writer, categoryName);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportDataDefinition cloned = (ReportDataDefinition) super.clone();
        // Only FCloneable category values are copied; any other value is shared with the clone.
        if (categoryName instanceof FCloneable) {
            cloned.categoryName = ((FCloneable) categoryName).clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ReportDataDefinition && super.equals(o)
                && ComparatorUtils.equals(((ReportDataDefinition) o).categoryName, categoryName);
    }
}
