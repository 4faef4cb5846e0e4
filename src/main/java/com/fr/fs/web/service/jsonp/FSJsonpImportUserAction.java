/*
 * Imports users sent by a JSONP caller. The setting parameter gives the column index of each user
 * field, while columnNames and tableData give a grid of strings; the grid is wrapped as array
 * table data and passed to the inherited doImport. The department cache is rebuilt after a
 * successful import, and the outcome is written as {"success": true or false} through the
 * callback.
 */
package com.fr.fs.web.service.jsonp;

import com.fr.data.impl.ArrayTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.FSManagerModuleImportUserAction;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSJsonpImportUserAction extends FSManagerModuleImportUserAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        // Only the custom-module privilege allows the import; without it nothing is parsed or
        // written.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        JSONObject responseJo = new JSONObject();
        
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        // only identifier characters may appear in the callback name
        if (callback != null) {
            callback = callback.replaceAll("[^\\w.$]", "");
        }
        String settingJSON = WebUtils.getHTTPRequestParameter(req, "setting");
        JSONObject settingJo = new JSONObject(settingJSON);

        // Each index names a column of tableData, and a key absent from setting gives -1, which is
        // passed to doImport unchanged.
        int username = settingJo.optInt("usernameIndex", -1);
        int password = settingJo.optInt("passwordIndex", -1);
        int nickname = settingJo.optInt("fullnameIndex", -1);
        int department = settingJo.optInt("departmentIndex", -1);
        int position = settingJo.optInt("postIndex", -1);

        String columnNamesStr = WebUtils.getHTTPRequestParameter(req, "columnNames");
        String tableDataStr = WebUtils.getHTTPRequestParameter(req, "tableData");

        JSONArray columnNamesJa = new JSONArray(columnNamesStr);
        JSONArray tableDataJa = new JSONArray(tableDataStr);
        
        //data
        Object[][] data = new Object[tableDataJa.length()][];
        //columnNames
        String[] columnNames = new String[columnNamesJa.length()];

        int rowCount = tableDataJa.length();
        for (int row = 0; row < rowCount; row ++) {
            // Each row is itself a JSON-array string, and each row array is sized by its own
            // length, so rows may differ. For example, tableData ["[\"tom\",\"123\"]"] gives
            // data[0] = {"tom", "123"}.
            JSONArray rowData = new JSONArray(tableDataJa.getString(row));
            int columnCount = rowData.length();
            data[row] = new Object[columnCount];
            for (int column = 0; column < columnCount ; column ++) {
                // Cells are read with getString, so every value reaches the import as a string.
                data[row][column] = rowData.getString(column);
            }
        }

        int columnCount = columnNamesJa.length();
        for (int column = 0; column < columnCount; column ++) {
            columnNames[column] = columnNamesJa.getString(column);
        }

        ArrayTableData reportInterpreter = new ArrayTableData(columnNames, data);
        if (reportInterpreter != null) {
            try {
            	if(((Object) reportInterpreter) instanceof RecursionTableData){
	                FSManagerModuleImportUserAction.clearTables();
            	}
                // The three -1 arguments are fixed here, while the other indexes come from
                // setting.
                this.doImport(reportInterpreter, username, password, nickname, -1, -1, department, position, -1);
                // Runs only when doImport returns without an exception, so a failed import leaves
                // the cache as it was.
                DepartmentCache.reInit();
            } catch (Exception e) {
                // Only exceptions from the import are caught here and turned into success false;
                // parsing errors earlier are outside the try and propagate from actionCMD.
                responseJo.put("success", false);
            }
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        
        // optBoolean defaults to true, so "success" is false only when the catch block set it.
        responseJo.put("success", responseJo.optBoolean("success", true));
        writer.write(callback + "(" + responseJo.toString() + ");");
        writer.flush();
        writer.close();
    }
}
