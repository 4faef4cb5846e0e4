/*
 * Removes a process definition by name, after checking that the current user holds the process
 * manager module privilege. It first ends each executor of the process. It then deletes every task
 * record of that process whose end time is unset, together with its per-user task entries. Finally
 * it removes the definition from the definition cache and answers "removesuccess". Task records
 * that already have an end time are kept.
 */
package com.fr.process.web.services;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessOBRemoveAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        // Refused before any executor, task or definition is changed.
        if (!ModuleControl.getInstance().hasProcessManagerModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        String processName = WebUtils.getHTTPRequestParameter(req, "processname");
        List executors = ProcessExecutorCache.getInstance().getProcessExecutorByName(processName);//流程模板下面的所有实例
        int length = executors.size();

        for (int i = 0; i < length; i++) {
            ProcessExecutor executor = (ProcessExecutor) executors.get(i);
            executor.end();
        }

        //删除未结束的任务记录
        List infos = TaskInfo.getDaoAccess().findByKey("processName", processName);
        int len = infos.size();
        for (int i = 0; i < len; i++) {
            TaskInfo info = (TaskInfo) infos.get(i);
            if (info.getEndTime() == null) {
                // The users linked to an open task are removed before the task record itself.
                List<TaskInfoUser> taskInfoUsers = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(info.getId()));
                for (TaskInfoUser taskInfoUser : taskInfoUsers) {
                    taskInfoUser.remove();
                }
                info.remove();
            }
        }

        // The definition goes last, after its executors and open tasks.
        ProcessDefineCache.getInstance().getProcess(processName).remove();
        ProcessServiceUtils.writeBack(res, "removesuccess");
    }

    public String getCMD() {
        return "remove";
    }
}
