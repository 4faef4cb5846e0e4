package com.fr.report.cell.cellattr.core.group;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Sums up all rows into one group whose value is the function (sum, count, average...) of the column.
 */
public class SummaryGrouper extends RecordGrouper {

    private static final long serialVersionUID = 1L;

    /**
     * A new grouper sums.
     */
    private DataFunction function = new SumFunction();

    public SummaryGrouper() {
    }

    public SummaryGrouper(DataFunction function) {
        this.function = function;
    }

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    public Group[] group(DataModel dm, int columnIndex, int[] rows, Calculator calculator) {
        rows = rowsOf(dm, rows);
        DataFunction fn;
        try {
            // Works on a copy so the configured function keeps no data between runs. If cloning
            // fails, the configured function itself is reset and used.
            fn = (DataFunction) function.clone();
        } catch (CloneNotSupportedException e) {
            fn = function;
        }
        // Clears any data a reused function may still hold.
        fn.reset();
        for (int i = 0; i < rows.length; i++) {
            fn.addData(valueAt(dm, rows[i], columnIndex));
        }
        // Always exactly one group, even with no rows. It holds every row grouped.
        return new Group[]{new Group(fn.getResult(), rows)};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FN".equals(reader.getTagName())) {
            // Only the function's class is stored. If no function can be made from it, the current
            // function stays.
            DataFunction fn = DataCoreXmlUtils.readXMLDataFunction(reader.getAttrAsString("class", null));
            if (fn != null) {
                this.function = fn;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null function writes nothing, so reading it back keeps the default SumFunction.
        if (function != null) {
            writer.startTAG("FN").attr("class", function.getClass().getName()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SummaryGrouper g = (SummaryGrouper) super.clone();
        if (function != null) {
            // The clone gets its own function so the two don't share collected data.
            g.function = (DataFunction) function.clone();
        }
        return g;
    }

    public boolean equals(Object obj) {
        // Equal when the function classes match; settings inside the functions are not compared.
        return super.equals(obj) && ComparatorUtils.equals(
                function == null ? null : function.getClass(),
                ((SummaryGrouper) obj).function == null ? null : ((SummaryGrouper) obj).function.getClass());
    }
}
