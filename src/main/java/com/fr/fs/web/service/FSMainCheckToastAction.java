package com.fr.fs.web.service;

import com.fr.fs.base.ToastManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainCheckToastAction extends ActionNoSessionCMD {
    public static final String CHECK_TOAST_CMD = "check_toast";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Answers at once with the user's current toast result; longReq is the variant that holds
        // the request open.
        long userID = ServiceUtils.getCurrentUserID(req);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = ToastManager.getResult(userID);
        result.write(pw);
        pw.flush();
        pw.close();
    }

    /*
        long request:
        if there are fresh or newly toasted messages, return results at once
        if not, wait up to 10 minutes then collect messages and return to client
     */
    private void longReq(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        PrintWriter pw = WebUtils.createPrintWriter(res);
        // This instance is the monitor waited on below, so it is published under the user id; both
        // branches remove it after writing.
        ToastManager.toastThreadMap.put(userID, this);
        Integer toastCount = ToastManager.toastedMsgCountMap.get(userID);
        if (toastCount == null) {
            // make default 0 if first time to visit
            toastCount = 0;
        }
        JSONObject result = ToastManager.getResult(userID);
        int inhandCount = result.getJSONArray("toasted").length();
        // Waits only when nothing is fresh and the toasted count matches what was last recorded;
        // e.g. 3 recorded and 3 in hand waits, 4 in hand returns now.
        if (result.getJSONArray("fresh").length() == 0 && inhandCount == toastCount) {
            // no more fresh msgs and collected before: wait for 10 minutes
            synchronized (this) {
                // 1000 * 60 * 10 = 600000 ms, ten minutes; the wait also ends if this instance is
                // notified.
                this.wait(1000 * 60 * 10);
            }
            JSONObject newResult = ToastManager.getResult(userID);
            // record inhand msg count
            ToastManager.toastedMsgCountMap.put(userID, newResult.getJSONArray("toasted").length());
            newResult.write(pw);
            pw.flush();
            pw.close();
            ToastManager.toastThreadMap.remove(userID);
        } else {
            //record inhand msg count
            ToastManager.toastedMsgCountMap.put(userID, inhandCount);
            result.write(pw);
            pw.flush();
            pw.close();
            ToastManager.toastThreadMap.remove(userID);
        }
    }

    @Override
    public String getCMD() {
        return CHECK_TOAST_CMD;
    }
}
