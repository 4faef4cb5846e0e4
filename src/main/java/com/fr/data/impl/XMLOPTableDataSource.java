package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;

import java.util.Iterator;

/**
 * Writes the data sets of a TableDataSource as a TableDataMap element (read back by
 * AbstractTableDataSource.readXML).
 */
public class XMLOPTableDataSource implements XMLWriter {

    private final TableDataSource source;

    public XMLOPTableDataSource(TableDataSource source) {
        this.source = source;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TableDataMap");
        // A null source still writes an empty TableDataMap element, so the reader finds the
        // element it expects.
        if (source != null) {
            for (Iterator it = source.getTableDataNameIterator(); it.hasNext(); ) {
                String name = (String) it.next();
                TableData tableData = source.getTableData(name);
                // Data sets are written in the iterator's order, each under its own name.
                DataCoreXmlUtils.writeXMLTableData(writer, tableData, name);
            }
        }
        writer.end();
    }
}
