/*
 * Returns the column names of the server table data set named by the "name" parameter. The result
 * is a JSON array of objects, where "text" is the column name and "value" is its index. Only users
 * with the custom module privilege may call it, and others get NoPrivilegeException. An unknown
 * name gives an empty array.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取ServerTableData中指定名字里的列名
 */
public class FSManagerGetServerTableDataColNameAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userId = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

        String name = WebUtils.getHTTPRequestParameter(req, "name");

        TableData tableData = DatasourceManager.getInstance().getTableData(name);
        JSONArray ja = new JSONArray();
        // A missing table data set leaves dm null, which skips both the column loop and the
        // release.
        DataModel dm = tableData == null ? null : tableData.createDataModel(Calculator.createCalculator());
        if (dm != null) {
            try {
                for (int i = 0, len = dm.getColumnCount(); i < len; i++) {
                    String colName = dm.getColumnName(i);
                    // For columns "a" and "b" this gives
                    // [{"text":"a","value":0},{"text":"b","value":1}].
                    ja.put(new JSONObject().put("text", colName).put("value", i));
                }
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        if (dm != null) {
            // Runs after any TableDataException from the loop has been caught, so the data model
            // is released whether or not the loop failed.
            dm.release();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(ja.toString());
        out.flush();
        out.close();
    }

    @Override
    public String getCMD(){
        return "get_tabledatacolname";
    }

}
