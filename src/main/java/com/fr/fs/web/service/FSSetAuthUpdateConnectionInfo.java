/*
 * Handles the "sc_connection_attrset" command, which edits saved JDBC connections. After checking
 * the server-settings privilege, it reads a JSON array of connection names from "changedConName".
 * For each name, it reads a request parameter with that same name as a JSON object and copies any
 * of its "driver", "url", "user" and "password" values onto the named connection. The datasource
 * manager is then written once. The reply is the text "success" or the message of a JSONException.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 配置数据连接信息
 */
public class FSSetAuthUpdateConnectionInfo extends ActionNoSessionCMD {


    /**
     * 执行方法
     *
     * @param req 请求
     * @param res 反馈
     * @throws Exception 抛出IO异常/错误参数
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The writer is created before the privilege check, but a caller without the right only
        // gets NoPrivilegeException, and nothing is written to it here.
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        ModuleControl moduleControl = ModuleControl.getInstance();
        if(!moduleControl.hasServerSettingsModulePrivilege(currentUserID)){
            throw new NoPrivilegeException();
        }
        JSONObject config = new JSONObject();
        JSONArray conNameArray = new JSONArray();
        String success = "success";
        try {
            conNameArray = new JSONArray(WebUtils.getHTTPRequestParameter(req, "changedConName"));
            for (int i = 0; i < conNameArray.length(); i++) {
                String conName = conNameArray.getString(i);
                String conSettings = WebUtils.getHTTPRequestParameter(req, conName);
                config = new JSONObject(conSettings);
                // The connection must be a JDBCDatabaseConnection, and keys missing from its
                // settings leave the matching fields as they were.
                JDBCDatabaseConnection conn = (JDBCDatabaseConnection) DatasourceManager.getInstance().getConnection(conName);

                if (config.has("driver")) {
                    conn.setDriver(config.getString("driver"));
                }
                if (config.has("url")) {
                    conn.setURL(config.getString("url"));
                }
                if (config.has("user")) {
                    conn.setUser(config.getString("user"));
                }
                if (config.has("password")) {
                    conn.setPassword(config.getString("password"));
                }
            }
            // The datasource manager is written only after every named connection has been
            // handled; a JSONException from any name skips this write.
            FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            success = e.getMessage();
        }
        printWriter.write(success);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * 返回命令.
     *
     * @return 命名.
     */
    public String getCMD() {
        return "sc_connection_attrset";
    }
}
