package com.fr.dav;

import com.fr.base.TableData;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The XML the remote designer and the server exchange: objects it posts (a database connection, a stored
 * procedure, a data set) are elements with a class attribute, read back as those objects; the answers
 * (file nodes, parameters, tables, columns, a boolean) are plain elements.
 */
public class DavXMLUtils {

    private DavXMLUtils() {
    }

    /**
     * &lt;FileNodes&gt;&lt;FileNode envPath=".." isDir=".." lock=".." userID=".."/&gt;...
     */
    public static void writeXMLFileNodes(FileNode[] nodes, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("FileNodes");
        // A null array writes just an empty FileNodes element.
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            FileNode node = nodes[i];
            writer.startTAG("FileNode").attr("envPath", node.getEnvPath()).attr("isDir", node.isDirectory());
            // lock and userID are left out when null, so a reader must take a missing attribute to
            // mean none.
            if (node.getLock() != null) {
                writer.attr("lock", node.getLock());
            }
            if (node.getUserID() != null) {
                writer.attr("userID", node.getUserID());
            }
            // page, write and design are always written, whatever their value.
            writer.attr("page", node.getPage()).attr("write", node.getWrite()).attr("design", node.getDesign());
            writer.end();
        }
        writer.end();
        // The writer is flushed but not closed, so the stream stays open for the caller.
        writer.flush();
    }

    /**
     * &lt;Boolean value="true"/&gt;
     */
    public static void writeXMLBoolean(boolean value, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Boolean").attr("value", value).end();
        writer.flush();
    }

    /**
     * &lt;Parameters&gt;&lt;Parameter name=".."&gt;default value&lt;/Parameter&gt;...
     */
    public static void writeXMLFileParameters(ParameterProvider[] parameters, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Parameters");
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            // Null entries are skipped, so there may be fewer Parameter elements than array
            // entries.
            if (parameters[i] == null) {
                continue;
            }
            writer.startTAG("Parameter").attr("name", parameters[i].getName());
            GeneralXMLTools.writeObject(writer, parameters[i].getValue());
            writer.end();
        }
        writer.end();
        writer.flush();
    }

    /**
     * &lt;SQLTables&gt;&lt;Table schema=".." name=".." type="TABLE|VIEW|PROCEDURE"/&gt;...
     */
    public static void writeXMLFileSQLTable(TableProcedure[] tables, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("SQLTables");
        for (int i = 0; tables != null && i < tables.length; i++) {
            writer.startTAG("Table");
            // schema is left out when null; name and type are always written.
            if (tables[i].getSchema() != null) {
                writer.attr("schema", tables[i].getSchema());
            }
            writer.attr("name", tables[i].getName()).attr("type", tables[i].getType()).end();
        }
        writer.end();
        writer.flush();
    }

    /**
     * &lt;TableDataArray&gt;&lt;TableData class=".."&gt;...
     */
    public static void writeXMLFileTableDataArray(TableData[] data, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("TableDataArray");
        for (int i = 0; data != null && i < data.length; i++) {
            GeneralXMLTools.writeXMLable(writer, data[i], "TableData");
        }
        writer.end();
        writer.flush();
    }

    /**
     * &lt;ModifiedTables&gt; holding the modified tables (as their class writes them).
     */
    public static void writeXMLModifiedTables(Object tables, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("ModifiedTables");
        // Anything that is not XMLable leaves ModifiedTables empty.
        if (tables instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) tables, "ModifiedTable");
        }
        writer.end();
        writer.flush();
    }

    /**
     * &lt;Columns&gt;&lt;Column name=".."/&gt;...
     */
    public static void writeXMLSPColumns(String[] columns, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Columns");
        for (int i = 0; columns != null && i < columns.length; i++) {
            writer.startTAG("Column").attr("name", columns[i]).end();
        }
        writer.end();
        writer.flush();
    }

    public static Connection readXMLDatabaseConnection(InputStream in) throws Exception {
        // A root naming another class fails here with ClassCastException; a null result passes
        // through as null.
        return (Connection) readXMLable(in);
    }

    public static StoreProcedure readXMLStoreProcedure(InputStream in) throws Exception {
        return (StoreProcedure) readXMLable(in);
    }

    public static TableData readXMLTableData(InputStream in) throws Exception {
        return (TableData) readXMLable(in);
    }

    /**
     * The object the root element stands for (its class attribute names it); null when it names none.
     */
    private static XMLable readXMLable(InputStream in) throws Exception {
        // A one-slot array, because the anonymous reader cannot assign a local variable.
        final XMLable[] result = new XMLable[1];
        XMLTools.readInputStreamXML(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only the first element seen with attributes becomes the object; every later
                // callback leaves it as it is.
                if (reader.isAttr() && result[0] == null) {
                    result[0] = GeneralXMLTools.readXMLable(reader);
                }
            }
        }, in);
        return result[0];
    }
}
