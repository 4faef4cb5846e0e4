package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's named connections, data sets and stored procedures, kept in datasource.xml in the
 * Env's resources folder.
 */
public class DatasourceManager extends XMLFileManager {

    private static DatasourceManager datasourceManager;
    // names of connections and data sets changed or removed by designers since this Env was loaded
    private static ModifiedTable modifiedConnections = new ModifiedTable();
    private static ModifiedTable modifiedTableDatas = new ModifiedTable();

    static {
        // A new Env has its own datasource settings: drop the instance so the next call reloads.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                DatasourceManager.envChanged();
            }
        });
    }

    private Map<String, Connection> connectionMap = new LinkedHashMap<String, Connection>();
    private Map<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    private Map<String, StoreProcedure> procedureMap = new LinkedHashMap<String, StoreProcedure>();

    private DatasourceManager() {
    }

    /**
     * The instance, read from the current Env on first use (empty when the file is missing).
     */
    public static synchronized DatasourceManager getInstance() {
        if (datasourceManager == null) {
            DatasourceManager manager = new DatasourceManager();
            manager.readXMLFile();
            // The field is set only after a complete read, so it never holds a partly read
            // manager.
            datasourceManager = manager;
        }
        return datasourceManager;
    }

    private static synchronized void envChanged() {
        datasourceManager = null;
        // The change records belong to the Env being left, so a new Env starts with none.
        modifiedConnections = new ModifiedTable();
        modifiedTableDatas = new ModifiedTable();
    }

    /**
     * The connections changed or removed by designers' saves since this Env was loaded.
     */
    public ModifiedTable getConnectionTotalModifiedtables() {
        // The clone is taken under the class lock that the saves also hold, so it never shows a
        // save half noted.
        return copy(modifiedConnections);
    }

    /**
     * The server data sets changed or removed by designers' saves since this Env was loaded.
     */
    public ModifiedTable getTableDataTotalModifiedTable() {
        return copy(modifiedTableDatas);
    }

    // a copy taken under the lock the saves note changes under
    private static synchronized ModifiedTable copy(ModifiedTable modified) {
        try {
            return (ModifiedTable) modified.clone();
        } catch (CloneNotSupportedException e) {
            // The getters declare no checked exception, so a failed clone is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Notes every entry of the old settings that the new ones change or drop.
     */
    private static void noteModified(DatasourceManager old, DatasourceManager now) {
        // Stored procedures are not tracked; only connections and data sets are.
        noteModified(old.connectionMap, now.connectionMap, modifiedConnections);
        noteModified(old.tableDataMap, now.tableDataMap, modifiedTableDatas);
    }

    private static <T> void noteModified(Map<String, T> old, Map<String, T> now, ModifiedTable modified) {
        for (Map.Entry<String, T> entry : old.entrySet()) {
            // Only names in the old settings are checked: a changed or removed name is noted, an
            // added one is not. For example, old {a, b} and new {a changed, c} notes a and b.
            if (!now.containsKey(entry.getKey()) || !ComparatorUtils.equals(now.get(entry.getKey()), entry.getValue())) {
                modified.addModifiedTable(entry.getKey());
            }
        }
    }

    /**
     * Replaces the settings with those a designer sends (sessionID: the designer's session) and writes
     * them to the Env.
     */
    public static synchronized void readInputStream(InputStream in, String sessionID) throws Exception {
        DatasourceManager manager = new DatasourceManager();
        // The sent settings go into a fresh manager, so a stream that fails to read leaves the
        // current instance and the file as they were.
        XMLTools.readInputStreamXML(manager, in);
        // getInstance loads the current settings if they aren't loaded yet, so the comparison is
        // always made against what the Env holds.
        noteModified(getInstance(), manager);
        datasourceManager = manager;
        // The instance is replaced before the write, so a write that throws leaves the new
        // settings in memory but not in the Env.
        GeneralContext.getEnvProvider().writeResource(manager);
    }

    /**
     * As readInputStream, for a designer user who may change only the connections and data sets named
     * (those the user's privileges show): for those the sent settings are taken (added, changed or
     * removed), every other entry stays as it is. Gives the names of the entries refused, "" when none.
     */
    public static synchronized String readInputStreamWithPrivilege(InputStream in, Set<String> connectionNames,
                                                                   Set<String> tableDataNames,
                                                                   AbstractCommonAuthentication authentication)
            throws Exception {
        DatasourceManager sent = new DatasourceManager();
        XMLTools.readInputStreamXML(sent, in);
        DatasourceManager current = getInstance();
        List<String> refused = new ArrayList<String>();
        DatasourceManager merged = new DatasourceManager();
        merged.connectionMap = merge(current.connectionMap, sent.connectionMap, connectionNames, refused);
        merged.tableDataMap = merge(current.tableDataMap, sent.tableDataMap, tableDataNames, refused);
        // Stored procedures always stay as they are; any procedures sent are ignored.
        merged.procedureMap = new LinkedHashMap<String, StoreProcedure>(current.procedureMap);
        noteModified(current, merged);
        datasourceManager = merged;
        GeneralContext.getEnvProvider().writeResource(merged);
        StringBuilder message = new StringBuilder();
        // Connections are listed before data sets, comma-joined, e.g. ["c1", "ds2"] gives
        // "c1,ds2".
        for (int i = 0; i < refused.size(); i++) {
            message.append(i == 0 ? "" : ",").append(refused.get(i));
        }
        return message.toString();
    }

    /**
     * Keeps the current order and appends new names in sent order. A name outside allowed keeps
     * its current value and is refused only if sent with a different one. An allowed name takes
     * the sent value, or is removed when absent from the sent settings. A null allowed set allows
     * nothing.
     */
    private static <T> Map<String, T> merge(Map<String, T> current, Map<String, T> sent, Set<String> allowed,
                                            List<String> refused) {
        Map<String, T> merged = new LinkedHashMap<String, T>();
        for (Map.Entry<String, T> entry : current.entrySet()) {
            boolean mayChange = allowed != null && allowed.contains(entry.getKey());
            if (!mayChange) {
                merged.put(entry.getKey(), entry.getValue());
                // An entry absent from the sent settings is not refused: the user can't see it, so
                // its absence doesn't mean it was removed.
                if (sent.containsKey(entry.getKey()) && !ComparatorUtils.equals(sent.get(entry.getKey()), entry.getValue())) {
                    refused.add(entry.getKey());
                }
            } else if (sent.containsKey(entry.getKey())) {
                merged.put(entry.getKey(), sent.get(entry.getKey()));
            }
        }
        for (Map.Entry<String, T> entry : sent.entrySet()) {
            // Names already in the current settings were settled in the first loop.
            if (current.containsKey(entry.getKey())) {
                continue;
            }
            if (allowed != null && allowed.contains(entry.getKey())) {
                merged.put(entry.getKey(), entry.getValue());
            } else {
                refused.add(entry.getKey());
            }
        }
        return merged;
    }

    public String fileName() {
        return "datasource.xml";
    }

    public Connection getConnection(String name) {
        return name == null ? null : connectionMap.get(name);
    }

    public void putConnection(String name, Connection connection) {
        // Null names and values are skipped, so readXML can pass an entry without a name attribute
        // straight in and it is dropped.
        if (name != null && connection != null) {
            connectionMap.put(name, connection);
        }
    }

    public void clearAllConnection() {
        connectionMap.clear();
    }

    public Iterator<String> getConnectionNameIterator() {
        // The iterator is over the live keys; adding or removing names while iterating makes it
        // throw ConcurrentModificationException.
        return connectionMap.keySet().iterator();
    }

    public TableData getTableData(String name) {
        return name == null ? null : tableDataMap.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        if (name != null && tableData != null) {
            tableDataMap.put(name, tableData);
        }
    }

    public void removeTableData(String name) {
        tableDataMap.remove(name);
    }

    public Iterator<String> getTableDataNameIterator() {
        return tableDataMap.keySet().iterator();
    }

    public StoreProcedure getProcedure(String name) {
        return name == null ? null : procedureMap.get(name);
    }

    /**
     * Reads ConnectionMap, TableDataMap and ProcedureMap; each holds named elements with a class.
     */
    public void readXML(XMLableReader reader) {
        // Only children of the root are handled; the root element's own attributes aren't read.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ConnectionMap".equals(tag)) {
            // Each map is cleared when its element starts, so reading into a used instance
            // replaces that map; a map whose element is missing keeps its entries.
            connectionMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Connection".equals(r.getTagName())) {
                        putConnection(r.getAttrAsString("name", null), DataCoreXmlUtils.readXMLConnection(r));
                    }
                }
            });
        } else if ("TableDataMap".equals(tag)) {
            tableDataMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "TableData".equals(r.getTagName())) {
                        putTableData(r.getAttrAsString("name", null), DataCoreXmlUtils.readXMLTableData(r));
                    }
                }
            });
        } else if ("ProcedureMap".equals(tag)) {
            procedureMap.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    String name;
                    if (r.isChildNode() && "StoreProcedure".equals(r.getTagName())
                            && (name = r.getAttrAsString("name", null)) != null) {
                        procedureMap.put(name, DataCoreXmlUtils.readXMLStoreProcedure(r));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The element names match those readXML looks for, and each entry is written with its map
        // key as its name.
        writer.startTAG("DatasourceManager");
        writer.startTAG("ConnectionMap");
        for (Map.Entry<String, Connection> entry : connectionMap.entrySet()) {
            DataCoreXmlUtils.writeXMLConnection(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        writer.startTAG("TableDataMap");
        for (Map.Entry<String, TableData> entry : tableDataMap.entrySet()) {
            DataCoreXmlUtils.writeXMLTableData(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        writer.startTAG("ProcedureMap");
        for (Map.Entry<String, StoreProcedure> entry : procedureMap.entrySet()) {
            DataCoreXmlUtils.writeXMLStoreProcedure(writer, entry.getValue(), entry.getKey());
        }
        writer.end();
        writer.end();
    }

    /**
     * A copy with its own maps (the entries are shared).
     */
    public Object clone() throws CloneNotSupportedException {
        DatasourceManager cloned = (DatasourceManager) super.clone();
        cloned.connectionMap = new LinkedHashMap<String, Connection>(connectionMap);
        cloned.tableDataMap = new LinkedHashMap<String, TableData>(tableDataMap);
        cloned.procedureMap = new LinkedHashMap<String, StoreProcedure>(procedureMap);
        return cloned;
    }
}
