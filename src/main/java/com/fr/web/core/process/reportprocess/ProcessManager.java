package com.fr.web.core.process.reportprocess;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The report workflow's tasks: issuing them on their schedule, finding the issued ones, the lists
 * each user sees, and the workflow's log.
 */
public class ProcessManager {

    /**
     * Maps a task id (Long) to the Timer of its pending issue. It is only touched in the
     * synchronized registerIssue and cancelIssue.
     */
    private static final Map ISSUE_TIMERS = new HashMap();

    private ProcessManager() {
    }

    /**
     * The issued task of that id, or null.
     */
    public static ProcessTaskImpl getTask(long id) {
        return ProcessTaskImplDAO.getInstance().findByID(id);
    }

    public static void removeTask(long id) {
        ProcessTaskImplDAO.getInstance().deleteByID(id);
    }

    /**
     * Issues the task as its issue control (JSON, see IssueControl) says: now, or on its
     * schedule; without one it is issued once now.
     */
    public static void issue(String issueControl, ProcessTask task) throws JSONException {
        // Cancelled first so that issuing again never leaves an older timer running beside the new
        // one.
        cancelIssue(task.getId());
        if (StringUtils.isBlank(issueControl)) {
            task.issue();
            // Marked over, so init does not issue it again on the next start.
            task.makeIssueOver();
            return;
        }
        new IssueControl(new JSONObject(issueControl)).issueTask(task);
    }

    /**
     * Keeps the timer of the task's next issue (a newer one replaces it).
     */
    public static synchronized void registerIssue(long taskId, Timer timer) {
        Timer old = (Timer) ISSUE_TIMERS.put(Long.valueOf(taskId), timer);
        // Registering the same timer twice does not cancel it.
        if (old != null && old != timer) {
            old.cancel();
        }
    }

    /**
     * Stops the task's pending issue.
     */
    public static synchronized void cancelIssue(long taskId) {
        Timer old = (Timer) ISSUE_TIMERS.remove(Long.valueOf(taskId));
        if (old != null) {
            old.cancel();
        }
    }

    /**
     * When issuing ends for a task whose issue control gives no end: a hundred years on.
     */
    public static Date getDefaultEndTime() {
        Calendar c = Calendar.getInstance();
        // Example: called at a time in year Y, this gives the same moment in year Y+100.
        c.add(Calendar.YEAR, 100);
        return c.getTime();
    }

    // ---------------------------------------------------------------- log

    private static void write(boolean error, long userId, Object process, Object task, String message) {
        // Example: "[ReportProcess] user 3, process 12, task Sales: passed". The process and task
        // parts are left out when null.
        StringBuilder sb = new StringBuilder("[ReportProcess] user ").append(userId);
        if (process != null) {
            sb.append(", process ").append(process);
        }
        if (task != null) {
            sb.append(", task ").append(task);
        }
        sb.append(": ").append(message);
        if (error) {
            FRLogger.getLogger().error(sb.toString());
        } else {
            FRLogger.getLogger().info(sb.toString());
        }
    }

    public static void log(long userId, long processId, String taskName, String message) {
        write(false, userId, Long.valueOf(processId), taskName, message);
    }

    public static void log(long userId, long processId, long taskId, String message) {
        write(false, userId, Long.valueOf(processId), Long.valueOf(taskId), message);
    }

    public static void log(long userId, String process, String taskName, String message) {
        write(false, userId, process, taskName, message);
    }

    public static void log(long userId, ProcessTaskImpl task, String message) {
        write(false, userId, task == null ? null : Long.valueOf(task.getProcessId()), task == null ? null : task.getName(), message);
    }

    public static void error(long userId, ProcessTaskImpl task, String message) {
        write(true, userId, task == null ? null : Long.valueOf(task.getProcessId()), task == null ? null : task.getName(), message);
    }

    public static void error(long userId, long processId, String taskName, String message) {
        write(true, userId, Long.valueOf(processId), taskName, message);
    }

    // ---------------------------------------------------------------- task lists

    /**
     * The tasks the user made (all of them with getAll) whose name contains the filter, sorted
     * by a JSON key (createTime, name...).
     */
    public static JSONArray getAllTask(boolean getAll, long userId, String filter, String sortBy, boolean asc) throws JSONException {
        // With getAll the creator is -1, meaning any creator; otherwise only the user's own tasks.
        return getAllTask(getAll, userId, getAll ? -1 : userId, -1, filter, null, null, sortBy, asc);
    }

    /**
     * The tasks made by startUser (any with -1) of the department (any with -1), whose name
     * contains taskName and which were made between start and end (either may be null).
     */
    public static JSONArray getAllTask(boolean getAll, long userId, long startUserId, long departmentId, String taskName,
                                       Date start, Date end, String sortBy, boolean asc) throws JSONException {
        List tasks = ProcessTaskDAO.getInstance().findAll();
        List result = new ArrayList();
        for (int i = 0; i < tasks.size(); i++) {
            ProcessTask task = (ProcessTask) tasks.get(i);
            // && binds tighter than ||, so each line is one reason to skip the task. The
            // department check is last, and it asks the platform for each task.
            if (!getAll && task.getCreatorId() != userId
                    || startUserId >= 0 && task.getCreatorId() != startUserId
                    || !nameMatches(task.getName(), taskName)
                    || !inTime(task.getCreateTime(), start, end)
                    || departmentId >= 0 && !inDepartment(task.getCreatorId(), departmentId)) {
                continue;
            }
            result.add(task.createJSONObject());
        }
        return sorted(result, sortBy, asc);
    }

    /**
     * The issued tasks of a user: all (type GET_TASK_ALL; every one for the root manager), the
     * ones the user acted on and now waits on nobody else's step of the user (GET_TASK_COMPLETED),
     * or the ones waiting for the user (GET_TASK_TO_DO); name containing the filter.
     */
    public static JSONArray getAllTaskImpl(int type, long userId, String filter, String sortBy, boolean asc) throws JSONException {
        return getAllTaskImpl(type, userId, -1, -1, filter, null, null, null, null, -1, -1, sortBy, asc);
    }

    /**
     * As getAllTaskImpl(type, ...), also by creator and sender (-1 for any), send time and
     * deadline ranges (null for open), state (-1 for any) and the operation waiting
     * (ProcessConstant.TASK_REPORT at the first node, TASK_CHECK after; -1 for any).
     */
    public static JSONArray getAllTaskImpl(int type, long userId, long creatorId, long senderId, String taskName,
                                           Date sendStart, Date sendEnd, Date deadStart, Date deadEnd,
                                           int taskState, int taskOpt, String sortBy, boolean asc) throws JSONException {
        List tasks = ProcessTaskImplDAO.getInstance().findAll();
        // Looked up once rather than once per task.
        boolean root = ProcessUtils.isRoot(userId);
        List result = new ArrayList();
        for (int i = 0; i < tasks.size(); i++) {
            ProcessTaskImpl task = (ProcessTaskImpl) tasks.get(i);
            if (!ofType(task, type, userId, root)
                    || creatorId >= 0 && task.getCreatorId() != creatorId
                    || senderId >= 0 && task.getSenderId() != senderId
                    || !nameMatches(task.getName(), taskName)
                    || !inTime(task.getSendTime(), sendStart, sendEnd)
                    || (deadStart != null || deadEnd != null) && (task.getDeadLine() == null || !inTime(task.getDeadLine(), deadStart, deadEnd))
                    || taskState >= 0 && task.getState() != taskState
                    || !opMatches(task, taskOpt)) {
                continue;
            }
            JSONObject jo = task.createJSONObject();
            // These flags are for the asking user, so the same task gives different rows to
            // different users.
            jo.put(ProcessConstant.TODO, task.isOperator(userId));
            jo.put(ProcessConstant.SELF_CREATED, task.getCreatorId() == userId);
            result.add(jo);
        }
        return sorted(result, sortBy, asc);
    }

    private static boolean ofType(ProcessTaskImpl task, int type, long userId, boolean root) {
        boolean todo = task.isOperator(userId);
        if (type == ProcessConstant.GET_TASK_TO_DO) {
            return todo;
        }
        if (type == ProcessConstant.GET_TASK_COMPLETED) {
            // Acted before but not an operator now. A user who acted and is an operator again
            // counts only as to-do.
            return !todo && task.hasActed(userId);
        }
        return root || todo || task.hasActed(userId) || task.getReceiverId() == userId
                || task.getSenderId() == userId || task.getCreatorId() == userId;
    }

    private static boolean opMatches(ProcessTaskImpl task, int taskOpt) {
        if (taskOpt == ProcessConstant.TASK_REPORT) {
            // Finished tasks match neither operation. Any other taskOpt value matches every task.
            return task.getCurrentNodeIdx() == 0 && !task.isFinished();
        }
        if (taskOpt == ProcessConstant.TASK_CHECK) {
            return task.getCurrentNodeIdx() > 0 && !task.isFinished();
        }
        return true;
    }

    private static boolean nameMatches(String name, String filter) {
        // A case-sensitive substring match. A null name never matches a non-blank filter.
        return StringUtils.isBlank(filter) || name != null && name.contains(filter);
    }

    private static boolean inTime(Date time, Date start, Date end) {
        if (start == null && end == null) {
            return true;
        }
        // Both bounds are inclusive: a time equal to start or end is in.
        return time != null && (start == null || !time.before(start)) && (end == null || !time.after(end));
    }

    /**
     * True when one of the user's company roles belongs to the department.
     */
    private static boolean inDepartment(long userId, long departmentId) {
        FServicePrivilegeProvider p = ProcessUtils.getPrivilegeProvider();
        if (p == null) {
            return false;
        }
        long[] roles = p.getCompanyRolesByUserId(userId);
        for (int i = 0; roles != null && i < roles.length; i++) {
            JSONObject info = p.getCompanyRoleInfoById(roles[i]);
            Object department = info == null ? null : info.opt("departmentid");
            // Only a numeric departmentid matches; a department id given as a string never does.
            if (department instanceof Number && ((Number) department).longValue() == departmentId) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray sorted(List rows, final String sortBy, final boolean asc) {
        if (StringUtils.isNotBlank(sortBy)) {
            // Collections.sort is stable, so rows with equal keys keep the DAO's order.
            Collections.sort(rows, new Comparator() {
                public int compare(Object a, Object b) {
                    int c = ComparatorUtils.compare(((JSONObject) a).opt(sortBy), ((JSONObject) b).opt(sortBy));
                    return asc ? c : -c;
                }
            });
        }
        JSONArray ja = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            ja.put(rows.get(i));
        }
        return ja;
    }
}
