/*
 * Deletes sync tasks by passing the raw, unparsed taskIds request parameter to
 * SAPSynManager.delTasks; the response body stays empty.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleDelSAPSynTaskAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        SAPSynManager.delTasks(req.getParameter("taskIds"));
    }

    @Override
    public String getCMD() {
        return "se_del_st_task";
    }
}
