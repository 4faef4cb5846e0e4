package com.fr.process.web.services;

import com.fr.fs.FSConfig;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * op process: the current user's side of the workflow: start an instance of a process (start,
 * "processname"; answers the instance id) and the user's open tasks (tasks; a JSON array of
 * {id, name, processname, processexecutorid}).
 */
public class ProcessService extends NoSessionIDService {

    /**
     * The commands of op process; each answers the cmd named by its getCMD().
     */
    private static final ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[]{
            new StartAction(),
            new TasksAction()
    };

    public String actionOP() {
        return "process";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The choice among ACTIONS is left to the dispatcher; op itself is not read here.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
    }

    private static class StartAction extends ActionNoSessionCMD {
        public String getCMD() {
            return "start";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            String name = WebUtils.getHTTPRequestParameter(req, "processname");
            ProcessOB process = ProcessDefineCache.getInstance().getProcess(name);
            if (process == null) {
                // -1 means no process has that name, a missing name included, so a client must
                // check for it before using the answer as an instance id.
                ProcessServiceUtils.writeBack(res, -1);
                return;
            }
            // The instance is started for the user making this request; its executor id is the
            // answer.
            ProcessExecutor executor = process.startInstance(ServiceUtils.getCurrentUserID(req));
            ProcessServiceUtils.writeBack(res, executor.getId());
        }
    }

    private static class TasksAction extends ActionNoSessionCMD {
        public String getCMD() {
            return "tasks";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            long userId = ServiceUtils.getCurrentUserID(req);
            // The raw list holds the user's links to tasks; each entry is cast to TaskInfoUser
            // below.
            List links = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByUserId(Long.valueOf(userId));
            JSONArray ja = new JSONArray();
            for (int i = 0; i < links.size(); i++) {
                TaskInfoUser link = (TaskInfoUser) links.get(i);
                // null when the linked task is not found; such links are skipped, not reported.
                TaskInfo info = (TaskInfo) TaskInfo.getDaoAccess().findByID(link.getTaskInfoID());
                // a finished task has its end time
                if (info == null || info.getEndTime() != null) {
                    continue;
                }
                JSONObject jo = new JSONObject();
                jo.put("id", info.getId());
                jo.put("name", info.getName());
                jo.put("processname", info.getProcessName());
                jo.put("processexecutorid", info.getProcessexecutorid());
                ja.put(jo);
            }
            // "[]" when the user has no open tasks.
            ProcessServiceUtils.writeBack(res, ja.toString());
        }
    }
}
