package com.fr.data;

import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A TableDataSource kept in an ordered map; reads its data sets from a TableDataMap element.
 */
public abstract class AbstractTableDataSource implements TableDataSource, Cloneable {

    /**
     * A LinkedHashMap keeps names in insertion order, and the name iterator returns that order.
     */
    private Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();

    public TableData getTableData(String name) {
        return name == null ? null : tableDataMap.get(name);
    }

    public Iterator getTableDataNameIterator() {
        // The iterator runs over the live key set; a put or remove during iteration makes it fail,
        // and after a rename it still walks the old map.
        return tableDataMap.keySet().iterator();
    }

    public void putTableData(String name, TableData tableData) {
        // A null name or data set is ignored without notice; putting an existing name replaces the
        // value in place and keeps its position.
        if (name != null && tableData != null) {
            tableDataMap.put(name, tableData);
        }
    }

    public void removeTableData(String name) {
        tableDataMap.remove(name);
    }

    public boolean renameTableData(String oldName, String newName) {
        // False means nothing changed: a missing name, or a new name that is already taken.
        // Renaming to the same name counts as success.
        if (oldName == null || newName == null || !tableDataMap.containsKey(oldName)) {
            return false;
        }
        if (oldName.equals(newName)) {
            return true;
        }
        if (tableDataMap.containsKey(newName)) {
            return false;
        }
        // Rebuild to keep the renamed entry at its place in the order.
        Map<String, TableData> renamed = new LinkedHashMap<String, TableData>();
        for (Map.Entry<String, TableData> entry : tableDataMap.entrySet()) {
            renamed.put(oldName.equals(entry.getKey()) ? newName : entry.getKey(), entry.getValue());
        }
        tableDataMap = renamed;
        return true;
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    /**
     * Reads the data sets of a TableDataMap element: each child TableData with a name attribute.
     */
    public void readXML(XMLableReader reader) {
        // Only a TableDataMap element is read. Its entries are added to the ones already present,
        // and a name read again replaces the earlier entry.
        if ("TableDataMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader child) {
                    if (child.isChildNode() && "TableData".equals(child.getTagName())) {
                        // An entry without a name attribute is dropped by putTableData.
                        String name = child.getAttrAsString("name", null);
                        TableData tableData = DataCoreXmlUtils.readXMLTableData(child);
                        putTableData(name, tableData);
                    }
                }
            });
        }
    }

    /**
     * Copies the map and clones each data set in it.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractTableDataSource cloned = (AbstractTableDataSource) super.clone();
        // A new map keeps the same order, so adding to or removing from the clone leaves this
        // source as it is.
        cloned.tableDataMap = new LinkedHashMap<String, TableData>();
        for (Map.Entry<String, TableData> entry : tableDataMap.entrySet()) {
            cloned.tableDataMap.put(entry.getKey(), (TableData) entry.getValue().clone());
        }
        return cloned;
    }
}
