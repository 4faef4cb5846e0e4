package com.fr.write;

import com.fr.base.Parameter;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;
import java.util.List;

/**
 * The report-process (workflow) side the write pages ask about a task: who may work on it, its
 * state and parameters, the data stashed for it, and the toolbar its step shows.
 */
public interface ProcessProvider {

    /**
     * Prepares the provider before the task methods are asked.
     */
    void init();

    /**
     * The name of the process step the task is at (which decides its buttons).
     */
    String getTaskAuthority(long taskID);

    /**
     * Whether the user of this request may work on the task.
     */
    boolean isValidTaskUser(HttpServletRequest req, long taskID);

    /**
     * The toolbar of the step when the report has none.
     */
    ToolBarManager createDefaultReportProcessToolbar(String flowName, long taskID);

    /**
     * Puts the step's buttons into the report's toolbars (adding the changed ones to the list);
     * false when there is no toolbar to put them in.
     */
    boolean modifyToolbar(ToolBarManager[] toolbars, List toolbarList, String flowName, long taskID);

    /**
     * The task's state, as a number.
     */
    int getTaskState(long taskID);

    String getTaskName(long taskID);

    String getTaskSender(long taskID);

    /**
     * The parameters the task carries, for the given repository.
     */
    Parameter[] getTaskParameters(long taskID, Repository repo);

    /**
     * The data written and stashed for the task, as the write page restores it; null for none.
     */
    String getStashData(Repository repo, long taskID) throws Exception;
}
