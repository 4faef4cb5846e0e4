/*
 * Handles update_process: sets a new name and description on an existing report process and
 * rewrites its node list from the "nodes" JSON array. Nodes carrying an id are updated in place;
 * nodes without one are saved as new. Their ids, in array order, are joined with "##", stored on
 * the process and saved, and the edit is logged for the current user. The reply is an empty JSON
 * object on success, or holds "error" when processId is absent.
 */
package com.fr.web.core.action2;

import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 只更新流程的列表
 */
public class ProcessUpdateAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ProcessUtils.getCurrentUserId(req);
        String idStr = WebUtils.getHTTPRequestParameter(req, "processId");
        String nodes = WebUtils.getHTTPRequestParameter(req, "nodes");
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        String describe = WebUtils.getHTTPRequestParameter(req, "describe");
        // Nodes are parsed before processId is checked, so an unparsable nodes value throws even
        // when processId is missing.
        JSONArray ja = new JSONArray(nodes);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        if (idStr != null) {
            long processId = Long.parseLong(idStr);
            ReportProcess rp = ReportProcessDAO
                    .getInstance().findByID(processId);
            rp.setName(name);
            rp.setDescribe(describe);
            // Example: [{"id":"5",...},{...}] where save returns 9 gives "5##9"; an empty array
            // gives "". The separator goes only between elements because of the i < length - 1
            // check.
            String nodeId = "";
            for (int i = 0; i < ja.length(); i++) {
                JSONObject nodeJa = ja.getJSONObject(i);
                if (nodeJa.has("id")) {
                    String id = nodeJa.optString("id");
                    nodeId += id;
                    // An existing node's id must parse as a long; the node is loaded, overwritten
                    // from the JSON and updated.
                    long nid = Long.parseLong(id);
                    ProcessNode pn = ProcessNodeDAO.getInstance()
                            .findByID(nid);
                    pn.parseJSON(nodeJa);
                    ProcessNodeDAO.getInstance().update(pn);
                } else {
                    ProcessNode pn = new ProcessNode();
                    pn.parseJSON(nodeJa);
                    // Set after parseJSON, so the request's processId is the value saved with the
                    // new node.
                    pn.setProcessId(processId);
                    long id = ProcessNodeDAO.getInstance().save(pn);
                    nodeId += id;
                }
                if (i < ja.length() - 1) {
                    nodeId += "##";
                }
            }
            // The stored list holds exactly the nodes sent in this request; nodes left out are
            // dropped from the list but no node is deleted in this method.
            rp.setNodesId(nodeId);
            ReportProcessDAO.getInstance().update(rp);
            ProcessManager.log(userId, rp.getName(), null, Inter.getLocText("RP_Edit_Process"));
        } else {
            jo.put("error", "no process id");
        }

        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * cmd
     */
    public String getCMD() {
        return "update_process";
    }

}
