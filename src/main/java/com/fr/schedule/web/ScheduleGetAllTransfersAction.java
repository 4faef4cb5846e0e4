/*
 * Builds a JSON array with one object per transfer name registered in SAPTransferManager and
 * prints it as the response. Each object's text and value are both the name, the shape a selection
 * list uses.
 */
package com.fr.schedule.web;

import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有SAP传输的名称列表
 *
 */
public class ScheduleGetAllTransfersAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter out = WebUtils.createPrintWriter(res);
        JSONArray ja = new JSONArray();
        SAPTransferManager transfermanager = SAPTransferManager.getInstance();
        Iterator iterator = transfermanager.getSAPTransferNameIterator();
        // With no registered transfers the loop never runs and the response is an empty array, [].
        while (iterator.hasNext()) {
            JSONObject item = new JSONObject();
            Object name = iterator.next();
            // The same name goes into both keys, so the shown label and the submitted value are
            // always equal.
            item.put("text", name);
            item.put("value", name);
            ja.put(item);
        }
        out.print(ja.toString());
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "se_getalltransfers";
    }
}
