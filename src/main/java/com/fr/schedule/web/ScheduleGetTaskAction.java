/*
 * Returns the tasks linked to one entry, given by the reportId parameter. The caller needs the
 * report manager module privilege and then entry privilege of type 2 on that entry. Failing either
 * check throws NoPrivilegeException.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取某个条目关联的任务列表
 *
 */
public class ScheduleGetTaskAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long uid = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        // A missing or non-numeric reportId throws NumberFormatException here, after the writer is
        // created but before anything is printed.
        long eid = Long.parseLong(req.getParameter("reportId"));

        // This check is made per entry, so holding the module privilege alone does not expose
        // another entry's tasks.
        if (!UserControl.getInstance().hasEntryPrivilege(uid, 2, eid)) {
            throw new NoPrivilegeException();
        }

        out.print(EntryManager.getTasks(eid).toString());

        out.flush();
        out.close();
    }

    public String getCMD() {
        return "se_gettask";
    }
}
