/*
 * Returns all schedule tasks as JSON text to callers who are the root user or who hold the
 * schedule module privilege. Anyone else gets NoPrivilegeException before any output is written.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.entry.EntryManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的调度任务
 *
 */
public class ScheduleGetAllTasksAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //权限控制
        long uid = ServiceUtils.getCurrentUserID(req);
        Authentication au4GM = AuthenticationFactory.exAuth4CommonAccess(req);
        // A null authentication means not root, so a non-root user without the schedule privilege
        // is refused at the next check.
        boolean isAuth = au4GM != null && au4GM.isRoot();
        if (!ModuleControl.getInstance().hasScheduleModulePrivilege(uid) && !isAuth) {
            throw new NoPrivilegeException();
        }
        //列表输出
        PrintWriter out = WebUtils.createPrintWriter(res);
        // The task collection's toString is written as it is, so the response format is whatever
        // EntryManager.getAllTasks renders.
        out.print(EntryManager.getAllTasks().toString());
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_getalltask";
    }
}
