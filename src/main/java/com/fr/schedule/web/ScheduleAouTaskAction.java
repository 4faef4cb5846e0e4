/*
 * Adds or updates a schedule task for callers who are the root user or who hold the report manager
 * module privilege. The task comes as JSON in the taskJason parameter and goes through
 * EntryManager.addOrUpdateTask. The saved task's JSON configuration is then written back so the
 * page can pick up its ID.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 添加或修改
 *
 */
public class ScheduleAouTaskAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //权限控制
        long uid = ServiceUtils.getCurrentUserID(req);
        Authentication au4GM = AuthenticationFactory.exAuth4CommonAccess(req);
        boolean isAuth = false;
        if (au4GM != null && au4GM.isRoot()) {
            isAuth = true;
        }
        // Either condition is enough; a null authentication only leaves isAuth false, so the
        // module privilege alone decides.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(uid) && !isAuth) {
            throw new NoPrivilegeException();
        }
        //添加修改调度任务
        String taskJSON = WebUtils.getHTTPRequestParameter(req, "taskJason");
        JSONObject task = new JSONObject(taskJSON);
        ScheduleTask ntask = EntryManager.addOrUpdateTask(task);//添加或修改任务
        // The response is built from the task returned by the manager, not from the request JSON,
        // so values assigned while saving appear in it.
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(ntask.createJSONConfig());//反馈新的ID等信息
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_aoutask";
    }
}
