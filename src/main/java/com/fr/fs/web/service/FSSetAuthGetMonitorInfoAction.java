/*
 * Builds a JSON snapshot of current server visits and connection-pool state for a caller with
 * monitor-module privilege. Each row of the visit-state table becomes one visitinfo entry, and a
 * set of user names yields the distinct-user count. The pool details come from MemoryConnection,
 * and the response is written out as a single JSON object.
 */
package com.fr.fs.web.service;

import com.fr.data.pool.MemoryConnection;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.cpt.server.ServerVisitStateTableData;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *权限系统获取服务器实时监控数据
 */
public class FSSetAuthGetMonitorInfoAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The privilege check runs before the writer is created, so a refused caller gets the
        // exception and no partial JSON.
        long id = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasMonitorModulePrivilege(id)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ServerVisitStateTableData tdefinition = new ServerVisitStateTableData();
        DataModel dateModel = tdefinition.createDataModel(Calculator.createCalculator());
        JSONArray visitinfo = new JSONArray();
        // Duplicate names collapse here, so userCount counts distinct users, not visit rows: three
        // rows for two names give 2.
        HashSet usernames = new HashSet();
        // Columns read per row are 0 report name, 1 client IP, 2 user name and 3 visit start time.
        for (int i = 0, rc = dateModel.getRowCount(); i < rc; i++) {
            JSONObject obj = new JSONObject();
            Object username = dateModel.getValueAt(i, 2);
            if (username != null) {
                usernames.add(username.toString());
            }
            obj.put("reportName", dateModel.getValueAt(i, 0));
            String ip = dateModel.getValueAt(i, 1).toString();
            // IPv6 and IPv4 loopback both display as localhost; any other address is put as the
            // raw cell value.
            if (ComparatorUtils.equals(ip, "0:0:0:0:0:0:0:1") || ComparatorUtils.equals(ip, "127.0.0.1")) {
                obj.put("userIP", "localhost");
            } else {
                obj.put("userIP", dateModel.getValueAt(i, 1));
            }

            String userName = dateModel.getValueAt(i, 2).toString();
            User u = UserControl.getInstance().getByUserName(userName);
            //根据userName获取真名 有可能未查询到 因此拼装一个(userName)作为备选
            String realandusername = ("(" +userName+ ")");
            if (u != null) {
                realandusername = u.getRealname() + realandusername;
            }
            obj.put("userName", realandusername);
            obj.put("visitStartTime", dateModel.getValueAt(i, 3));
            visitinfo.put(obj);
        }
        jo.put("visitinfo", visitinfo);
        jo.put("userCount", usernames.size());
        JSONArray poolinfo = MemoryConnection.getJSONConnectionInfo();
        jo.put("poolinfo", poolinfo);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        // Command name under which this action is registered.
        return "sc_get_monitorinfo";
    }



}
