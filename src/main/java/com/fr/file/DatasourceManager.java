package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's named connections, data sets and stored procedures, kept in datasource.xml in the
 * Env's resources folder.
 */
public class DatasourceManager extends XMLFileManager {

    private static DatasourceManager datasourceManager;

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
            datasourceManager = manager;
        }
        return datasourceManager;
    }

    private static synchronized void envChanged() {
        datasourceManager = null;
    }

    public String fileName() {
        return "datasource.xml";
    }

    public Connection getConnection(String name) {
        return name == null ? null : connectionMap.get(name);
    }

    public void putConnection(String name, Connection connection) {
        if (name != null && connection != null) {
            connectionMap.put(name, connection);
        }
    }

    public void clearAllConnection() {
        connectionMap.clear();
    }

    public Iterator<String> getConnectionNameIterator() {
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
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ConnectionMap".equals(tag)) {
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
