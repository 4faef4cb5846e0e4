package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A dictionary read from the rows of a data set: one column gives the values, another the texts,
 * optionally passed through a display formula ($$$ is the text column's value). Rows can be
 * filtered by the dictionary's condition, tested on the value column.
 */
public abstract class FormulaDisplayDictionary extends AbstractDict {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "FormulaDictAttr";

    private int keyColumnIndex = 0;
    private int valueColumnIndex = 1;
    private String formula;

    /**
     * transient: the pairs are not serialized, so after deserializing entrys reads them again.
     */
    private transient List<Dictionary.MV> entries;

    public void setKeyColumnIndex(int keyColumnIndex) {
        this.keyColumnIndex = keyColumnIndex;
    }

    public void setValueColumnIndex(int valueColumnIndex) {
        this.valueColumnIndex = valueColumnIndex;
    }

    /**
     * The data set whose rows make the pairs for this calculation.
     */
    protected abstract TableData asTableData(Calculator calculator);

    /**
     * Whether the pairs read last time may be given again.
     */
    protected boolean isShareAvailable(Calculator calculator) {
        // By default pairs once read are reused until reset; a subclass can refuse for a given
        // calculator.
        return entries != null;
    }

    public Iterator entrys(Calculator calculator) {
        if (entries != null && isShareAvailable(calculator)) {
            return entries.iterator();
        }
        List<Dictionary.MV> read = new ArrayList<Dictionary.MV>();
        TableData tableData = asTableData(calculator);
        DataModel model = tableData == null ? null : tableData.createDataModel(calculator);
        if (model != null) {
            try {
                int columns = model.getColumnCount();
                // An out-of-range key index falls back to column 0 and a value index to the key
                // column; with one column, ki 0 and vi 1 show each value as its own text.
                int key = keyColumnIndex >= 0 && keyColumnIndex < columns ? keyColumnIndex : 0;
                int value = valueColumnIndex >= 0 && valueColumnIndex < columns ? valueColumnIndex : key;
                // With a condition only the row indexes it returns are read; without one every row
                // is.
                int[] rows = condition == null ? null : condition.evalTableData(model, null, key, calculator);
                int count = rows == null ? model.getRowCount() : rows.length;
                for (int i = 0; i < count; i++) {
                    int row = rows == null ? i : rows[i];
                    Object view = model.getValueAt(row, value);
                    read.add(new Dictionary.MV(model.getValueAt(row, key), display(view, calculator)));
                }
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            } finally {
                // Released even when reading failed.
                release(model);
            }
        }
        // An empty or partial result is cached too, so it is not read again until reset.
        entries = read;
        return read.iterator();
    }

    private static void release(DataModel model) {
        // A release failure is logged, not thrown, so it cannot replace the pairs already read.
        try {
            model.release();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The text shown for a value: the display formula's result when there is one.
     */
    private Object display(final Object view, Calculator calculator) {
        // Without a formula or a calculator the text column's value is shown unchanged.
        if (StringUtils.isBlank(formula) || calculator == null) {
            return view;
        }
        // Only $$$ is answered here; every other name gets null from this namespace.
        NameSpace current = new NameSpace() {
            public Object getVariable(Object var, CalculatorProvider cal) {
                return "$$$".equals(var) ? view : null;
            }
        };
        // Removed in finally, so a failed evaluation does not leave $$$ bound for later formulas.
        calculator.pushNameSpace(current);
        try {
            String f = formula.trim();
            // A leading "=" is dropped: "=$$$+1" is evaluated as "$$$+1".
            return calculator.evalValue(f.startsWith("=") ? f.substring(1) : f);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // On an evaluation error the raw value is shown.
            return view;
        } finally {
            calculator.removeNameSpace(current);
        }
    }

    public void reset() {
        entries = null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // Missing ki or vi keep the current index; a missing formula becomes null.
            keyColumnIndex = reader.getAttrAsInt("ki", keyColumnIndex);
            valueColumnIndex = reader.getAttrAsInt("vi", valueColumnIndex);
            formula = reader.getAttrAsString("formula", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG(XML_TAG).attr("ki", keyColumnIndex).attr("vi", valueColumnIndex).attr("formula", formula).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof FormulaDisplayDictionary && super.equals(obj)
                && keyColumnIndex == ((FormulaDisplayDictionary) obj).keyColumnIndex
                && valueColumnIndex == ((FormulaDisplayDictionary) obj).valueColumnIndex
                && ComparatorUtils.equals(formula, ((FormulaDisplayDictionary) obj).formula);
    }

    public int hashCode() {
        // Equal dictionaries have equal indexes, so this hash agrees with equals.
        return keyColumnIndex * 31 + valueColumnIndex;
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaDisplayDictionary cloned = (FormulaDisplayDictionary) super.clone();
        // The clone starts with no cached pairs and reads its own.
        cloned.entries = null;
        return cloned;
    }
}
