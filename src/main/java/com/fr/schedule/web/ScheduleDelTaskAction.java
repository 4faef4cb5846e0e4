package com.fr.schedule.web;

import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cmd se_deltask: deletes the tasks whose ids "taskIds" lists ("3,7"), their jobs with them.
 */
public class ScheduleDelTaskAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The raw parameter is passed on as it is. Nothing is written to the response.
        EntryManager.delTasks(req.getParameter("taskIds"));
    }

    @Override
    public String getCMD() {
        return "se_deltask";
    }
}
