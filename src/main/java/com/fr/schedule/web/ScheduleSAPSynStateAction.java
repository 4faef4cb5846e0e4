/*
 * Reports the state of one sync task: the numeric taskId parameter goes to SAPSynManager.stateJob,
 * and the value it returns is printed as the whole response.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 调度状态
 *
 */
public class ScheduleSAPSynStateAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        // A missing or non-numeric taskId throws NumberFormatException before anything is printed.
        out.print(SAPSynManager.stateJob(Long.parseLong(req.getParameter("taskId"))));
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_state_st_job";
    }
}
