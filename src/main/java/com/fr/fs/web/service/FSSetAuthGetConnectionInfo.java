package com.fr.fs.web.service;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据连接信息(名字、驱动、URL、用户、密码)，sc_connection_attrset改写的那些属性
 */
public class FSSetAuthGetConnectionInfo extends ActionNoSessionCMD {

    /**
     * 认证当前用户：需有服务器设置模块权限
     *
     * @return 当前用户ID
     */
    protected long authentication(HttpServletRequest req) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasServerSettingsModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        return currentUserID;
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The returned id is not needed; the call is made so that a user without the privilege
        // gets NoPrivilegeException.
        authentication(req);
        JSONArray ja = new JSONArray();
        DatasourceManager manager = DatasourceManager.getInstance();
        // Each name is looked up again for its connection; names come in the manager's iteration
        // order.
        for (Iterator it = manager.getConnectionNameIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            Connection connection = manager.getConnection(name);
            // 只有JDBC连接有这些属性
            if (!(connection instanceof JDBCDatabaseConnection)) {
                continue;
            }
            JDBCDatabaseConnection conn = (JDBCDatabaseConnection) connection;
            JSONObject jo = new JSONObject();
            // The keys match the attributes sc_connection_attrset rewrites, and the connection
            // name identifies the entry.
            jo.put("name", name);
            jo.put("driver", conn.getDriver());
            jo.put("url", conn.getURL());
            jo.put("user", conn.getUser());
            jo.put("password", conn.getPassword());
            ja.put(jo);
        }
        // When there is no JDBC connection, the answer is an empty array.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "sc_getconnectioninfo";
    }
}
