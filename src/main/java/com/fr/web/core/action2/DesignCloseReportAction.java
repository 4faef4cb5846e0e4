/*
 * Handles "design_close_report": when a designer user closes a template, its lock is cleared
 * unless another user holds it, and the reply is JSON carrying either "res" or "exp".
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 关闭报表时，报表unlock标志的处理
 */
public class DesignCloseReportAction implements UserActionCMD2 {
    @Override
    public String getCMD() {
        return "design_close_report";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object lockObject) throws Exception {
        boolean lockFlag = true;
        String userid = WebUtils.getHTTPRequestParameter(req, "id");
        String user = actionContext.getUser(userid);
        // An id unknown to the action context aborts with an ActionException before any file
        // lookup.
        if (user == null) {
            throw new ActionException("invalid user.");
        }
        String templatePath = WebUtils.getHTTPRequestParameter(req, "report_path");
        FileNode nodes[] = FRContext.getCurrentEnv().listFile(StableUtils.pathJoin(new String[]{"reportlets", templatePath}));
        // If nothing is listed for the template path under reportlets, the method returns without
        // writing a response.
        if (nodes.length < 1) {
            return;
        }
        // Reading and clearing the lock happen while holding the shared lock object, as one step
        // relative to other code synchronizing on it.
        synchronized (lockObject) {
            FileNode node = nodes[0];
            String fileName = node.getEnvPath();
            String locker = actionContext.getLocker(fileName);
            // Example: a locker that is null or equal to this id lets the lock be cleared; locker
            // "u2" with id "u1" leaves it and reports the file as locked.
            if (locker != null && !ComparatorUtils.equals(locker, userid)) {
                lockFlag = false;
            }
            JSONObject jo = new JSONObject();
            if (lockFlag) {
                actionContext.setLocker(node.getEnvPath(), (String) null);
                jo.put("res", "success.");
            } else {
                jo.put("exp", "some file is locked by others.");
            }
            PrintWriter myPW = WebUtils.createPrintWriter(res);
            myPW.print(jo.toString());
            myPW.flush();
            myPW.close();
        }
    }
}
