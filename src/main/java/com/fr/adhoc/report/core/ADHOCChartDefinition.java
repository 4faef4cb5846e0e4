package com.fr.adhoc.report.core;

import com.fr.base.TableData;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of an ad hoc report's chart: one category per value of the group field, one series per
 * summary field, each the field's function over the rows of the category.
 */
public class ADHOCChartDefinition extends TableDataDefinition {
    public static final String XML_TAG = "ADHOCChartDefinition";

    private String categoryColumn;
    /**
     * valueColumns and functions are parallel lists: index i of each is the same series.
     */
    private List<String> valueColumns = new ArrayList<String>();
    private List<DataFunction> functions = new ArrayList<DataFunction>();

    public ADHOCChartDefinition() {
    }

    public ADHOCChartDefinition(TableData tableData, String categoryColumn) {
        setTableData(tableData);
        this.categoryColumn = categoryColumn;
    }

    /**
     * A series: the field and its function (a sum when none).
     */
    public void addSeries(String valueColumn, DataFunction function) {
        valueColumns.add(valueColumn);
        // A series with no function sums.
        functions.add(function == null ? new SumFunction() : function);
    }

    private static int indexOf(DataModel dm, String name) throws TableDataException {
        // The first column whose name matches, ignoring case. A null name or no match gives -1.
        for (int i = 0; name != null && i < dm.getColumnCount(); i++) {
            if (name.equalsIgnoreCase(dm.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    public ChartData createChartData(DataModel dm) {
        try {
            int category = indexOf(dm, categoryColumn);
            int[] values = new int[valueColumns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = indexOf(dm, valueColumns.get(i));
            }
            // the rows of each category, in the order the categories first appear
            Map<Object, List<Integer>> rows = new LinkedHashMap<Object, List<Integer>>();
            for (int r = 0; r < dm.getRowCount(); r++) {
                // Without the category column every row falls under one null key, giving a single
                // category.
                Object key = category < 0 ? null : dm.getValueAt(r, category);
                List<Integer> list = rows.get(key);
                if (list == null) {
                    list = new ArrayList<Integer>();
                    rows.put(key, list);
                }
                list.add(Integer.valueOf(r));
            }
            Object[] categories = rows.keySet().toArray();
            // data is indexed by series first, then category.
            Object[][] data = new Object[values.length][categories.length];
            for (int s = 0; s < values.length; s++) {
                // The stored function is cloned and reset per category, so its state never carries
                // over between categories or into the stored one.
                DataFunction function = (DataFunction) functions.get(s).clone();
                for (int c = 0; c < categories.length; c++) {
                    function.reset();
                    for (Integer r : rows.get(categories[c])) {
                        // Without the value column the function gets a null for every row of the
                        // category.
                        function.addData(values[s] < 0 ? null : dm.getValueAt(r.intValue(), values[s]));
                    }
                    data[s][c] = function.getResult();
                }
            }
            return new NormalChartData(categories, valueColumns.toArray(), data);
        } catch (Exception e) {
            // Any failure is logged and gives empty chart data instead of an exception.
            FRLogger.getLogger().error(e.getMessage(), e);
            return new NormalChartData();
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each "Series" child adds to the lists already there, so nothing read earlier is cleared.
        if (reader.isChildNode()) {
            if ("Category".equals(reader.getTagName())) {
                this.categoryColumn = reader.getElementValue();
            } else if ("Series".equals(reader.getTagName())) {
                // the function is not kept: a series read back sums
                addSeries(reader.getElementValue(), null);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only the field names are written. The functions are not kept in the XML.
        if (categoryColumn != null) {
            writer.startTAG("Category").textNode(categoryColumn).end();
        }
        for (String v : valueColumns) {
            writer.startTAG("Series").textNode(v).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ADHOCChartDefinition cloned = (ADHOCChartDefinition) super.clone();
        // The lists are copied so adding a series to the clone leaves the original unchanged. The
        // function objects themselves are shared.
        cloned.valueColumns = new ArrayList<String>(valueColumns);
        cloned.functions = new ArrayList<DataFunction>(functions);
        return cloned;
    }
}
