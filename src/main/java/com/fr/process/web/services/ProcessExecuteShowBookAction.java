/*
 * Serves the "showbook" command: after rejecting unauthenticated users, it finds the cached
 * process executor by request id, copies any JSON form parameters into it as variables, then has
 * the named form task render its book to the response.
 */
package com.fr.process.web.services;

import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.task.FormTask;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessExecuteShowBookAction extends ActionNoSessionCMD {

    @Override
    @SuppressWarnings("unchecked")
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Unauthenticated callers get the auth error response and nothing further runs.
        if (ServiceUtils.getCurrentUserID(req) == ServiceUtils.noAuthenticatedUser) {
            FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
            return;
        }
        // A missing or non-numeric id makes Long.valueOf throw NumberFormatException before any
        // lookup.
        long processExecutorID = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "processexecutorid"));
        HttpSession session = req.getSession(false);
        // getSession(false) never creates a session, so the id is stored only in an existing one.
        if (session != null) {
            session.setAttribute("FR_SYSTEM_ID", new Long(processExecutorID));
        }
        ProcessExecutor processexecutor = ProcessExecutorCache.getInstance().getProcessExecutorByID(processExecutorID);

        String paraMap = WebUtils.getHTTPRequestParameter(req, "paraMap");

        // Each top-level key becomes an executor variable, e.g. {"a":1} adds variable a with value
        // 1.
        if (StringUtils.isNotBlank(paraMap)) {
            //传递表单参数
            JSONObject paraJSON = new JSONObject(paraMap);
            Iterator iterator = paraJSON.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                processexecutor.addVariable(key, paraJSON.get(key));
            }
        }

        String taskName = WebUtils.getHTTPRequestParameter(req, "taskname");
        // The named task is cast to FormTask before generateFineBook renders it.
        FormTask task = (FormTask) processexecutor.getTask(taskName);
        task.generateFineBook(processexecutor, req, res);
    }

    public String getCMD() {
        return "showbook";
    }
}
