/*
 * Handles "remove_process". It removes a report process only when the current user created it, and
 * it always answers with a JSON object. The object is empty on success and holds an "error" entry
 * otherwise.
 */
package com.fr.web.core.action2;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除执行流程
 */
public class RemoveProcessCMD extends ActionNoSessionCMD {


    public String getCMD() {
        return "remove_process";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long uid = ProcessUtils.getCurrentUserId(req);

        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();

        String processId = WebUtils.getHTTPRequestParameter(req, "processId");

        if (processId != null) {
            // A processId that is not numeric throws NumberFormatException before any JSON is
            // written.
            long id = Long.parseLong(processId);
            ReportProcess rp = ReportProcessDAO.getInstance().findByID(id);
            // A process that cannot be found counts the same as one created by someone else.
            if (!isProcessCreator(uid, rp)) {
                jo.put("error", "no authority to remove");
            } else {
                // The process is cleared first, and then the removal is logged under the caller's
                // user ID.
                rp.clear();
                //记录日志
                ProcessManager.log(uid, processId, null, Inter.getLocText("RP_Remove_Process"));
            }
        } else {
            jo.put("error", "no process id");
        }
        // The JSON is written on every path. A successful removal sends an empty object.
        jo.write(pw);
        pw.flush();
        pw.close();
    }

    private boolean isProcessCreator(long uid, ReportProcess rp) {
        return rp != null && rp.getCreatorId() == uid;
    }

}
