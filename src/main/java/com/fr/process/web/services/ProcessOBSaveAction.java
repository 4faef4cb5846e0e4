/*
 * Saves a process definition posted as JSON, for users with the process manager privilege. The
 * JSON is parsed into a new ProcessOB. dealWithSystem then detaches the process from its previous
 * shared system when the shared-system name changed, and deletes that system's table, data-source
 * entry and record once no process uses it. When itemChanged is set, the system table is checked
 * against the posted parameter types and registered as a table data source. Last, under a lock
 * keyed by the process name, a positive id updates the cached definition, while any other id
 * deploys a new one; the id is written back.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOUtils;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.dao.properties.ProcessDaoProperties;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.SystemCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessOBSaveAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasProcessManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        // The "process" parameter must be a JSON object; parse errors propagate to the caller.
        JSONObject processJSON = new JSONObject(WebUtils.getHTTPRequestParameter(req, "process"));
        ProcessOB processOB = new ProcessOB();
        processOB.parseJSON(processJSON);
        // System handling runs before table work, so a system left without processes is dropped
        // before any new table is checked.
        dealWithSystem(processJSON, processOB);

        boolean itemChanged = false;
        // A missing itemChanged counts as false and leaves tables and data sources untouched.
        if (processJSON.has("itemChanged")) {
            itemChanged = processJSON.getBoolean("itemChanged");
        }
        if (itemChanged) {
            createTableDataForParaChange(processJSON, processOB);
            createDBTableData(processOB.getSystem().getSystemName());
        }
        try {
            // Synchronizes on the object NameLock gives for this process name. The finally block
            // asks NameLock to remove it whether or not the save succeeded.
            synchronized (NameLock.generateNameLock(processOB.getName())) {
                // A positive id copies the new properties onto the cached instance; otherwise the
                // definition is deployed, and the id read afterwards is what the client receives.
                if (processOB.getId() > 0) {
                    ProcessOB simple = ProcessDefineCache.getInstance().getProcessByID(processOB.getId());
                    simple.updateProperties(processOB);
                } else {
                    processOB.deployment();
                }
                ProcessServiceUtils.writeBack(res, processOB.getId());
            }
        } finally {
            NameLock.removeNameLock(processOB.getName());
        }
    }

    /**
     * Missing keys count as empty strings, so when both share-name keys are absent the names are
     * equal and nothing happens. With "A" as the original and "B" as the new name, the system is
     * reset, and pname is removed from the system the cache holds for it.
     */
    private void dealWithSystem(JSONObject processJSON, ProcessOB simpleProcess) throws Exception {
        String originalName = "";
        if (processJSON.has("originalShareProcessName")) {
            originalName = processJSON.getString("originalShareProcessName");
        }

        String newName = "";
        if (processJSON.has("shareProcessName")) {
            newName = processJSON.getString("shareProcessName");
        }

        String pname = "";
        if (processJSON.has("name")) {
            pname = processJSON.getString("name");
        }

        if (!ComparatorUtils.equals(originalName, newName)) {
            simpleProcess.resetSystem();
            String systemName = SystemCache.getSystemNameOfProcess(pname);
            if (StringUtils.isNotEmpty(systemName)) {
                SystemOfProcesses system = SystemCache.getSystem(systemName);
                system.removeProcess(pname);
                // When the last process leaves, the data-source entry, the table and the cached
                // system are removed. Otherwise the reduced system is put back into the cache.
                if (system.getProcessesLength() < 1) {
                    deleteDBTableData(systemName);
                    dropTable(systemName);//系统中已无流程时删除其数据表
                    SystemCache.removeSystem(systemName);
                } else {
                    SystemCache.addSystemOfProcesses(system);
                }
            }
        }
    }

    private void dropTable(String systemName) {
        // Drops FR_T_<NAME>, then deletes the row with this name from the table named after
        // SystemOfProcesses. Any failure is logged at INFO level and swallowed; if the drop fails,
        // the row delete is skipped too.
        String sql = "drop table FR_T_" + systemName.toUpperCase();
        Connection con = null;
        try {
            con = PlatformDB.getDB().createConnection();
            Statement stat = con.createStatement();
            stat.execute(sql);
            Dialect dialect = DialectFactory.generateDialect(con);
            Table t = new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(SystemOfProcesses.class));
            Where where = new Where();
            where.addColumn("name", systemName);
            Delete delete = new Delete(t, where, dialect);
            delete.execute(con);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.INFO, e.getMessage());
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    /**
     * Maps each posted parameter name to a java.sql.Types code. Parameters
     * [{name:"level",type:"Integer"},{name:"tags",type:"Multi"}] give {level: INTEGER, tags:
     * VARCHAR}. The process then derives a table mapper from this map, and checkTables applies it
     * through a JDBC DAO manager. Without "parameters", an empty map is used.
     */
    private void createTableDataForParaChange(JSONObject processJSON, ProcessOB simpleProcess) throws Exception {
        HashMap map = new HashMap();
        if (processJSON.has("parameters")) {
            JSONArray paraArray = processJSON.getJSONArray("parameters");
            for (int i = 0; i < paraArray.length(); i++) {
                JSONObject paraJSON = paraArray.getJSONObject(i);
                String paraType = paraJSON.getString("type");
                String paraName = paraJSON.getString("name");
                if (ComparatorUtils.equals(paraType, "Multi")) {
                    map.put(paraName, new Integer(Types.VARCHAR));
                } else {
                    int sqlType = checkTypeForSql(paraType);
                    map.put(paraName, new Integer(sqlType));
                }
            }
        }
        ProcessDaoProperties propertiesType = new ProcessDaoProperties();
        propertiesType.addTableMapper(simpleProcess.getTableMapperFromParas(map));
        DAOManagerFactory.createJDBCDAOManager(propertiesType).checkTables();
    }

    /**
     * Registers a data source named after the system that selects every row of FR_T_<NAME>, then
     * persists the data-source manager with writeResource.
     */
    private void createDBTableData(String systemName) throws Exception {
        DBTableData fsTableData = new DBTableData();
        fsTableData.setDatabase(PlatformDB.getDB());
        fsTableData.setQuery("Select * from FR_T_" + systemName.toUpperCase());
        DatasourceManager manager = DatasourceManager.getInstance();
        manager.putTableData(systemName, fsTableData);
        FRContext.getCurrentEnv().writeResource(manager);
    }

    /**
     * Removes the data source named after the system and persists the manager the same way
     * createDBTableData does.
     */
    private void deleteDBTableData(String systemName) throws Exception {
        DatasourceManager manager = DatasourceManager.getInstance();
        manager.removeTableData(systemName);
        FRContext.getCurrentEnv().writeResource(manager);
    }

    /**
     * Comparison is case-sensitive; "Multi" and any unknown type fall through to VARCHAR.
     */
    private int checkTypeForSql(String paraType) {
        if ("Integer".equals(paraType)) {
            return Types.INTEGER;
        }
        if ("Double".equals(paraType)) {
            return Types.DOUBLE;
        }
        if ("Date".equals(paraType)) {
            return Types.DATE;
        }
        if ("Boolean".equals(paraType)) {
            return Types.BOOLEAN;
        }
        return Types.VARCHAR;
    }

    private Class checkTypeForEmbeddedTD(String paraType) {
        if ("Integer".equals(paraType)) {
            return Integer.class;
        }
        if ("Double".equals(paraType)) {
            return Rectangle2D.Double.class;
        }
        if ("Date".equals(paraType)) {
            return Date.class;
        }
        return String.class;
    }


    public String getCMD() {
        return "save";
    }
}
