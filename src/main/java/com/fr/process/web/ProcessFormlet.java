package com.fr.process.web;

import com.fr.form.main.TemplateFormlet;
import com.fr.stable.web.SessionProvider;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

/**
 * The form (.frm in reportlets) of a process task, opened with the task's values (processExecutorID,
 * FR_SYSTEM_ID, taskName, currentUser and the process variables) as its parameters; registered as
 * "ProcessFormlet" for StableFactory.createWeblet.
 */
public class ProcessFormlet extends TemplateFormlet {

    private final Map taskParameters;

    public ProcessFormlet(String formPath, Map taskParameters) {
        super(formPath);
        // A null map is kept as an empty one, so the putAll below needs no check.
        this.taskParameters = taskParameters == null ? new HashMap() : taskParameters;
    }

    /**
     * The request's parameters, with the task's values over them.
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception {
        // The request's map is copied, so it is never changed here.
        Map map = parameterMap == null ? new HashMap() : new HashMap(parameterMap);
        // Task values are put last, so a request parameter of the same name, such as taskName,
        // cannot override them.
        map.putAll(taskParameters);
        return super.createSessionIDInfor(req, remoteAddress, map);
    }
}
