package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.xml.XMLReadable;

import java.util.Iterator;

/**
 * A set of data sets known by name, such as the ones a template carries.
 */
public interface TableDataSource extends XMLReadable {

    /**
     * The data set with this name, or null.
     */
    TableData getTableData(String name);

    /**
     * The names, in the order the data sets were added.
     */
    Iterator getTableDataNameIterator();

    /**
     * Adds the data set under the name; getTableData and renameTableData find it by that name.
     */
    void putTableData(String name, TableData tableData);

    void removeTableData(String name);

    /**
     * Gives a data set a new name; false when the old name is unknown or the new one is taken.
     */
    boolean renameTableData(String oldName, String newName);

    /**
     * Removes every data set, leaving no names to iterate.
     */
    void clearAllTableData();
}
