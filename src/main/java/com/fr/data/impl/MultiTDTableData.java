package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Several data sets, named, read one after another as one: the columns are those of the first,
 * the others' values are matched to them by column name. The data sets are looked up in the
 * set's own source (written with writeXMLWithSource), then the calculation's, then the server's.
 */
public class MultiTDTableData extends AbstractParameterTableData {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "MultiTDAttr";

    private List<String> names = new ArrayList<String>();
    private TableDataSource source;

    public MultiTDTableData() {
    }

    public DataModel createDataModel(Calculator calculator) {
        List<DataModel> models = new ArrayList<DataModel>();
        // Names that are not found are skipped; the first data set found fixes the columns.
        for (int i = 0; i < names.size(); i++) {
            TableData tableData = find(names.get(i), calculator);
            if (tableData != null) {
                models.add(tableData.createDataModel(calculator));
            }
        }
        // When none is found the shared empty model is returned, so UnionDataModel always has at
        // least one model.
        return models.isEmpty() ? DataModel.EMPTY_DATAMODEL : new UnionDataModel(models);
    }

    private TableData find(String name, Calculator calculator) {
        // Lookup order: the set's own source, then the calculation's, then the server's.
        TableData tableData = source == null ? null : source.getTableData(name);
        if (tableData == null && calculator != null) {
            TableDataSource own = (TableDataSource) calculator.getAttribute(TableDataSource.class);
            tableData = own == null ? null : own.getTableData(name);
        }
        if (tableData == null) {
            try {
                // If cloning fails the error is logged, null is returned and the name is skipped.
                tableData = DataCoreUtils.getClonedTableData(DatasourceManager.getInstance(), name);
            } catch (CloneNotSupportedException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return tableData;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (XML_TAG.equals(tag)) {
            // The names are replaced; a Name element with no text is skipped.
            names.clear();
            reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                public void readXML(XMLableReader r) {
                    String name;
                    if (r.isChildNode() && "Name".equals(r.getTagName()) && (name = r.getElementValue()) != null) {
                        names.add(name);
                    }
                }
            });
        } else if ("TableDataMap".equals(tag)) {
            // A TableDataMap element gives a new own source, replacing any earlier one.
            source = new OwnSource();
            source.readXML(reader);
        }
    }

    /**
     * The own source is not written here; writeXMLWithSource adds it.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG(XML_TAG);
        for (int i = 0; i < names.size(); i++) {
            writer.startTAG("Name").textNode(names.get(i)).end();
        }
        writer.end();
    }

    /**
     * Writes the data set and the data sets of its own source.
     */
    public void writeXMLWithSource(XMLPrintWriter writer) {
        writeXML(writer);
        if (source != null) {
            new XMLOPTableDataSource(source).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        MultiTDTableData cloned = (MultiTDTableData) super.clone();
        // The names are copied, but the source is shared by the clone and this object.
        cloned.names = new ArrayList<String>(names);
        return cloned;
    }

    public boolean equals(Object obj) {
        // The own source is not compared.
        return obj instanceof MultiTDTableData && super.equals(obj) && ComparatorUtils.equals(names, ((MultiTDTableData) obj).names);
    }

    public int hashCode() {
        return names.hashCode();
    }

    private static class OwnSource extends AbstractTableDataSource {
    }

    /**
     * The rows of several models one after another, in the first model's columns.
     */
    private static class UnionDataModel extends AbstractDataModel {
        private final List<DataModel> models;
        private int[][] columnMaps;
        private int[] starts;

        UnionDataModel(List<DataModel> models) {
            this.models = models;
        }

        /**
         * Built once under the lock; starts is set last and marks that both tables are ready.
         */
        private synchronized void init() throws TableDataException {
            if (starts != null) {
                return;
            }
            DataModel first = models.get(0);
            int columns = first.getColumnCount();
            // maps[m][c] is the column of model m that holds the first model's column c, or -1.
            int[][] maps = new int[models.size()][columns];
            // begin[m] is the union row where model m starts and the last entry is the total: row
            // counts 3, 0, 2 give 0, 3, 3, 5.
            int[] begin = new int[models.size() + 1];
            for (int m = 0; m < models.size(); m++) {
                DataModel model = models.get(m);
                for (int c = 0; c < columns; c++) {
                    // Matched by name ignoring case; the first match wins.
                    maps[m][c] = m == 0 ? c : indexOf(model, first.getColumnName(c));
                }
                begin[m + 1] = begin[m] + model.getRowCount();
            }
            columnMaps = maps;
            starts = begin;
        }

        private static int indexOf(DataModel model, String name) throws TableDataException {
            for (int i = 0, n = model.getColumnCount(); i < n; i++) {
                // A null name never matches, so that column reads as null in the other models.
                if (name != null && name.equalsIgnoreCase(model.getColumnName(i))) {
                    return i;
                }
            }
            return -1;
        }

        public int getColumnCount() throws TableDataException {
            // Columns come from the first model alone, so init is not needed here.
            return models.get(0).getColumnCount();
        }

        public String getColumnName(int columnIndex) throws TableDataException {
            return models.get(0).getColumnName(columnIndex);
        }

        public int getRowCount() throws TableDataException {
            init();
            return starts[models.size()];
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            init();
            for (int m = 0; m < models.size(); m++) {
                // A model with no rows has an empty range and is never chosen: with starts 0, 3,
                // 3, 5, row 4 is row 1 of the third model.
                if (rowIndex >= starts[m] && rowIndex < starts[m + 1]) {
                    if (columnIndex < 0 || columnIndex >= columnMaps[m].length || columnMaps[m][columnIndex] < 0) {
                        // A column this model lacks reads as null.
                        return null;
                    }
                    return models.get(m).getValueAt(rowIndex - starts[m], columnMaps[m][columnIndex]);
                }
            }
            // A row outside every range gives null.
            return null;
        }

        public void release() throws Exception {
            for (int m = 0; m < models.size(); m++) {
                models.get(m).release();
            }
        }
    }
}
