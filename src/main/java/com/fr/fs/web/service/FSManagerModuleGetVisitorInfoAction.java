/*
 * Serves the "getVisitorInfo" command. It checks that the caller may use the access-info module,
 * then queries operation log rows between the request's startTime and endTime. It writes one JSON
 * object holding a per-row list plus visit counts grouped by path and operation type. actionCMD
 * must reset the ja and statisticsInfos fields before getInfos fills both in a single pass over
 * the rows. getstatisticsTimes then flattens the counts, so it has to run after getInfos.
 */
package com.fr.fs.web.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.log.ReportOpDetailTableData;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得用户的被访问情况
 *
 */
public class FSManagerModuleGetVisitorInfoAction extends ActionNoSessionCMD {

    /**
     * Command name the request dispatcher matches to route calls to this action.
     */
    public String getCMD() {
        return "getVisitorInfo";
    }

    /**
     * Per-row JSON objects, recreated on every actionCMD call before getInfos appends to it.
     */
    private JSONArray ja;

    /**
     * Maps each path to an inner map from Integer opType to an Integer count.
     */
    private Map statisticsInfos;


    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        // Privilege check happens before the writer is created, so a refused caller gets the
        // exception and no JSON.
        if (!ModuleControl.getInstance().hasAccessInfoModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        ReportOpDetailTableData tbd = new ReportOpDetailTableData();
        HashMap map = new HashMap();
        String startTime = WebUtils.getHTTPRequestParameter(req, "startTime"), endTime = WebUtils.getHTTPRequestParameter(req, "endTime");
        // The times are exposed to the table data under the names START_TIME and END_TIME through
        // a namespace pushed onto the calculator that createDataModel evaluates.
        map.put("START_TIME", startTime);
        map.put("END_TIME", endTime);
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(map);
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ns);
        DataModel data = tbd.createDataModel(calculator);

        JSONObject returnjo = new JSONObject();
        // Both fields are reset here because getInfos and statisticsTimes only add to them;
        // without this, counts from an earlier call would carry over.
        ja = new JSONArray();
        statisticsInfos = new HashMap();

        getInfos(data);

        returnjo.put("infos", ja);
        // Reads the counts built during getInfos, so this must follow that call.
        returnjo.put("statisticsInfos", getstatisticsTimes());
        printWriter.print(returnjo.toString());
        printWriter.flush();
        printWriter.close();
    }

    private void getInfos(DataModel data) throws Exception {
        int rowCount = data.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            JSONObject jo = new JSONObject();
            // Columns used: 0 path, 1 log time, 2 ip, 3 operation type, 4 user role, 5 user name.
            String path = String.valueOf(data.getValueAt(i, 0));
            // A non-numeric type value throws NumberFormatException and aborts the whole response.
            int opType = Integer.parseInt(String.valueOf(data.getValueAt(i, 3)));
            statisticsTimes(path, opType);
            jo.put("path", path);
            // Keeps the first 19 characters of the time text; a shorter value throws
            // StringIndexOutOfBoundsException.
            jo.put("logtime", String.valueOf(data.getValueAt(i, 1)).substring(0, 19));
            jo.put("ip", data.getValueAt(i, 2));
            jo.put("opType", opType);
            jo.put("userrole", data.getValueAt(i, 4));
            String username = data.getValueAt(i, 5).toString();
            User user = UserControl.getInstance().getByUserName(username);
            // The display name becomes "realname(login)" when the user is found and "(login)"
            // otherwise.
            username = "(" + username + ")";
            if (user != null) {
                username = user.getRealname() + username;
            }
            jo.put("username", username);
            ja.put(jo);
        }
    }

    // 按访问路径和操作类别统计次数
    private void statisticsTimes(String path, int opType) {
        // Example: rows (a,1), (a,1), (a,2) leave statisticsInfos as {a: {1: 2, 2: 1}}.
        if (statisticsInfos.containsKey(path)) {
            // 访问路径是否已经存在
            Map hasOpInfos = (Map) statisticsInfos.get(path);
            if (hasOpInfos.containsKey(new Integer(opType))) {
                // 此路径操作类别是否已经存在
                int hasTimes = ((java.lang.Integer) hasOpInfos.get(new Integer(opType))).intValue();
                hasOpInfos.put(new Integer(opType), new Integer(hasTimes + 1));
            } else {
                hasOpInfos.put(new Integer(opType), new Integer(1));
            }
        } else {
            Map hasOpInfos = new HashMap();
            hasOpInfos.put(new Integer(opType), new Integer(1));
            statisticsInfos.put(path, hasOpInfos);
        }
    }

    // 获得统计的个数
    public JSONArray getstatisticsTimes() throws Exception {
        JSONArray statisticsTimes = new JSONArray();
        Set nameSet = statisticsInfos.entrySet();
        // Emits one object per path and opType pair; the order follows HashMap iteration and is
        // not fixed.
        for (Iterator iter = nameSet.iterator(); iter.hasNext(); ) {
            Map.Entry namevalue = (Map.Entry) iter.next();
            String path = String.valueOf(namevalue.getKey());
            Map hasOpInfos = (Map) namevalue.getValue();
            Set typeSet = hasOpInfos.entrySet();
            for (Iterator iterator = typeSet.iterator(); iterator.hasNext(); ) {
                Map.Entry typevalue = (Map.Entry) iterator.next();
                // Keys and values were stored as Integer, so parsing their String.valueOf text
                // gives back the same numbers.
                int opType = Integer.parseInt(String.valueOf(typevalue.getKey()));
                int times = Integer.parseInt(String.valueOf(typevalue.getValue()));
                JSONObject statistics = new JSONObject();
                statistics.put("path", path);
                statistics.put("opType", opType);
                statistics.put("times", times);
                statisticsTimes.put(statistics);
            }
        }
        return statisticsTimes;
    }
}
