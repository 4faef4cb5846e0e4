package com.fr.web.core.process;

import com.fr.base.Parameter;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.ToolBarButton;
import com.fr.general.FRLogger;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.core.process.reportprocess.ProcessConstant;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.write.ProcessProvider;

import javax.servlet.http.HttpServletRequest;
import java.util.List;

/**
 * What the write pages ask the report workflow about an issued task (registered as
 * "processBridge"): who may open it, its state, and the buttons of the node it is at. The
 * "flow name" of a task is the authority of that node (one '0'/'1' per operation code).
 */
public class ProcessBridge implements ProcessProvider {

    public ProcessBridge() {
    }

    /**
     * At start: the tasks whose issuing is not over are issued again on their schedules.
     */
    public void init() {
        // One task that throws here ends the loop, and the tasks after it are not issued again on
        // this start.
        try {
            List tasks = ProcessTaskDAO.getInstance().findAll();
            for (int i = 0; i < tasks.size(); i++) {
                ProcessTask task = (ProcessTask) tasks.get(i);
                // A blank issue control is skipped because ProcessManager.issue would then issue
                // the task at once and mark it over.
                if (!task.isIssueOver() && StringUtils.isNotBlank(task.getIssueControl())) {
                    ProcessManager.issue(task.getIssueControl(), task);
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static ProcessNode currentNode(ProcessTaskImpl task) {
        // A missing task, or a process id with no process, gives no node, and so EMPTY_AUTH.
        ReportProcess process = task == null ? null : ReportProcessDAO.getInstance().findByID(task.getProcessId());
        return process == null ? null : process.getNode(task.getCurrentNodeIdx());
    }

    public String getTaskAuthority(long taskID) {
        ProcessNode node = currentNode(ProcessManager.getTask(taskID));
        return node == null ? ProcessConstant.EMPTY_AUTH : node.getAuthority();
    }

    /**
     * The user acts on the task now, or took a step of it before, or received it.
     */
    public boolean isValidTaskUser(HttpServletRequest req, long taskID) {
        ProcessTaskImpl task = ProcessManager.getTask(taskID);
        if (task == null) {
            return false;
        }
        long userId = ProcessUtils.getCurrentUserId(req);
        // The receiver may open the task even when the current node lists them as no operator and
        // they have not acted.
        return task.getReceiverId() == userId || task.isOperator(userId) || task.hasActed(userId);
    }

    /**
     * The buttons the authority allows, in the order of their operation codes.
     */
    private static ToolBarButton[] buttons(String flowName, long taskID) {
        ToolBarButton[] all = ProcessConstant.getOperations(taskID);
        java.util.ArrayList allowed = new java.util.ArrayList();
        for (int i = 0; i < all.length; i++) {
            // Character i of the authority matches operation code i. A shorter authority leaves
            // the later operations off, and null slots are skipped. Example: "101" over four
            // operations gives buttons 0 and 2.
            if (all[i] != null && flowName != null && i < flowName.length()
                    && flowName.charAt(i) == ProcessConstant.AUTHORITY_ON) {
                allowed.add(all[i]);
            }
        }
        return (ToolBarButton[]) allowed.toArray(new ToolBarButton[allowed.size()]);
    }

    public ToolBarManager createDefaultReportProcessToolbar(String flowName, long taskID) {
        return new ToolBarManager(new ToolBar(buttons(flowName, taskID)), ToolBarManager.TOP);
    }

    /**
     * The node's buttons go at the end of a copy of the first toolbar, which takes its place.
     */
    public boolean modifyToolbar(ToolBarManager[] toolbars, List toolbarList, String flowName, long taskID) {
        // On false the list is not touched.
        if (toolbars == null || toolbars.length == 0 || toolbars[0] == null || toolbars[0].getToolBar() == null) {
            return false;
        }
        try {
            // The copy gets the buttons, so toolbars[0] itself is never changed.
            ToolBarManager first = (ToolBarManager) toolbars[0].clone();
            ToolBarButton[] buttons = buttons(flowName, taskID);
            for (int i = 0; i < buttons.length; i++) {
                first.getToolBar().addWidget(buttons[i]);
            }
            // The copy replaces the first toolbar where the list holds it; if the list does not
            // hold it, the copy is appended.
            int at = toolbarList.indexOf(toolbars[0]);
            if (at >= 0) {
                toolbarList.set(at, first);
            } else {
                toolbarList.add(first);
            }
            return true;
        } catch (CloneNotSupportedException e) {
            // If cloning fails, nothing is added to the list.
            FRLogger.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public int getTaskState(long taskID) {
        ProcessTaskImpl task = ProcessManager.getTask(taskID);
        return task == null ? ProcessConstant.TASK_STATE_NONE : task.getState();
    }

    public String getTaskName(long taskID) {
        ProcessTaskImpl task = ProcessManager.getTask(taskID);
        return task == null ? StringUtils.EMPTY : task.getName();
    }

    public String getTaskSender(long taskID) {
        ProcessTaskImpl task = ProcessManager.getTask(taskID);
        return task == null ? StringUtils.EMPTY : ProcessUtils.getUserName(task.getSenderId());
    }

    /**
     * A report-workflow task carries no parameters of its own (its name, state and sender are
     * given as fr_task_*).
     */
    public Parameter[] getTaskParameters(long taskID, Repository repo) {
        return new Parameter[0];
    }

    /**
     * Nothing keeps stashed data for a task on the server: the write page holds it.
     */
    public String getStashData(Repository repo, long taskID) throws Exception {
        return null;
    }
}
