package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op process_task: queries over the data of the processes: the query form (preparegeneralquery),
 * the values of a column (getparaitems) and the matching instances (generalquery).
 */
public class ProcessTaskService extends NoSessionIDService {

    /**
     * The three commands of op process_task; each answers the cmd named by its own getCMD(), so
     * their names must differ.
     */
    private static final ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[]{
            new ProcessGeneralTaskPrepareAction(),
            new ProcessGeneralTaskGetParaItemAction(),
            new ProcessGeneralQueryAction()
    };

    public String actionOP() {
        return "process_task";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The choice among ACTIONS is left to the dispatcher; op itself is not read here.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
    }
}
