/*
 * Lists every sync task by printing the string form of SAPSynManager.getAllTasks() as the whole
 * response body. The writer is then flushed and closed, which ends the output for this command.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleGetAllSAPTranTasksAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(SAPSynManager.getAllTasks().toString());
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_getall_st_task";
    }
}
