/*
 * Deletes every toast message of the current user through ToastManager.deleteAll and replies with
 * a JSON object that is empty on success.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.ToastManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainIgnoreMsgAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        try {
            // call interface to delete all msgs
            ToastManager.deleteAll(userID);
        } catch (Exception e) {
            // Failures are caught rather than thrown; the exception message is returned under the
            // error key.
            result.put("error", e.getMessage());
        }
        result.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "ignore_msg";
    }
}
