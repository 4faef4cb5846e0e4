package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op process_execute: work on a running process: open a task's form (showbook), submit it and
 * move on (continue), the values after a submit (values), the read-only view (seejob).
 */
public class ProcessExecuteService extends NoSessionIDService {

    /**
     * One array of actions serves every request.
     */
    private static final ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[]{
            new ProcessExecuteContinueAction(),
            new ProcessExecuteParaValuesAction(),
            new ProcessExecuteSeeJobAction(),
            new ProcessExecuteShowBookAction()
    };

    public String actionOP() {
        // Requests with op=process_execute are handled here.
        return "process_execute";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
    }
}
