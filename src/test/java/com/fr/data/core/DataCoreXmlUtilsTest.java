package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Data sets as templates hold them: old class names read as today's classes, the empty data set
 * stays the one instance, an embedded data set keeps its values' types.
 */
public class DataCoreXmlUtilsTest {

    private static TableData read(String xml) throws Exception {
        return DataCoreXmlUtils.readXMLTableData(XMLableReader.create(new StringReader(xml)));
    }

    @Test
    public void dataSetsReadAndWrite() throws Exception {
        // The old class name must read as DBTableData and keep both its query and its named
        // connection.
        TableData old = read("<TableData class=\"com.fr.report.data.impl.JDBCTableData\">"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>hsql</DatabaseName></Connection>"
                + "<Query><![CDATA[SELECT 1]]></Query></TableData>");
        assertTrue(old instanceof DBTableData);
        assertEquals("SELECT 1", ((DBTableData) old).getQuery());
        assertEquals(new NameDatabaseConnection("hsql"), ((DBTableData) old).getDatabase());

        // assertSame: reading must return the shared EMPTY_TABLEDATA instance itself, not an equal
        // copy.
        assertSame(TableData.EMPTY_TABLEDATA, read("<TableData class=\"" + TableData.EMPTY_TABLEDATA.getClass().getName() + "\"/>"));

        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("name", String.class);
        data.addColumn("count", Integer.class);
        data.addColumn("day", Date.class);
        // 86400000 ms is one day after the epoch. The Date must read back equal, keeping the
        // column's Date type.
        data.addRow(Arrays.asList("a", Integer.valueOf(3), new Date(86400000L)));
        // Nulls in typed columns must read back as null.
        data.addRow(Arrays.asList("b", null, null));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        DataCoreXmlUtils.writeXMLTableData(writer, data);
        // Flush and close before taking the bytes, or the reader may see incomplete XML.
        writer.flush();
        writer.close();
        TableData back = DataCoreXmlUtils.readXMLTableData(XMLableReader.create(new ByteArrayInputStream(out.toByteArray())));
        DataModel model = back.createDataModel(Calculator.createCalculator());
        assertEquals("count", model.getColumnName(1));
        assertEquals(Integer.valueOf(3), model.getValueAt(0, 1));
        assertEquals(new Date(86400000L), model.getValueAt(0, 2));
        assertNull(model.getValueAt(1, 1));

        // An unknown class name reads as null rather than throwing.
        assertNull(read("<TableData class=\"com.example.NoSuchTableData\"/>"));
    }
}
