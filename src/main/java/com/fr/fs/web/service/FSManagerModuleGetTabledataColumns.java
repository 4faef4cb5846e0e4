/*
 * Lists the column names of a named TableData for users with the custom module privilege and
 * suggests which columns hold username, password, department, post and name. The data model is
 * created only to read its column metadata and is released before the reply is built. The JSON
 * reply carries an items array and an index object.
 */
package com.fr.fs.web.service;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 主要用于TableData设置用户名.密码等,即指定tabledata的某一列对应数据库表的字段值.
 * <p>
 * 只有管理员才有此权限.
 *
 */
public class FSManagerModuleGetTabledataColumns extends ActionNoSessionCMD {
    public String getCMD() {
        return "getTabledataColumns";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userID = ServiceUtils.getCurrentUserID(req);
        boolean hasPri = ModuleControl.getInstance().hasCustomModulePrivilege(userID);
        if (!hasPri) {
            throw new NoPrivilegeException();
        }
        
        JSONObject jo = new JSONObject();
        String tablename = WebUtils.getHTTPRequestParameter(req, "tabledata");
        TableData td = DatasourceManager.getInstance().getTableData(tablename);
        // An unknown tabledata name gives a null TableData and hence a null model. The column
        // count then falls to 0, so items is empty and the index lookups receive an empty array.
        DataModel dd = (td == null ? null : td.createDataModel(null));
        String[] columnNames;
        JSONArray items = new JSONArray();
        try {
            int columnCount = (dd != null ? dd.getColumnCount() : 0);
            columnNames = new String[columnCount];
            for (int i = 0; i < columnCount; i ++) {
                columnNames[i] = dd.getColumnName(i);
                // Each item pairs the display text with the zero-based column position. For
                // example, columns user and pwd give {"text":"user","value":0} and
                // {"text":"pwd","value":1}.
                items.put(new JSONObject().put("text", columnNames[i]).put("value", i));
            }
        } finally {
            // Releasing the model in finally frees it even if reading a column name throws; the
            // exception still propagates and no reply is written.
            if (dd != null) {
                dd.release();
            }
        }
        jo.put("items", items);
        // 根据列名智能选择对应索引
        jo.put("index", new JSONObject().put("username", IntelligentUtils.getUserNameIntelligentIndex(columnNames))
                .put("password", IntelligentUtils.getPasswordIntelligentNameIndex(columnNames))
                .put("department", IntelligentUtils.getDepartmentIntelligentNameIndex(columnNames))
                .put("post", IntelligentUtils.getPostIntelligentNameIndex(columnNames))
                .put("name", IntelligentUtils.getNameIntelligentNameIndex(columnNames)));
        
        // 写回前台信息
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }
}
