/*
 * Applies a batch of toast-message actions sent by the client and replies with a JSON object. The
 * msgs parameter is parsed as a JSON array. For each element that carries both id and type, the
 * clicked flag decides whether ToastManager deletes the message or only marks it toasted.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.ToastManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainClickToastAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ServiceUtils.getCurrentUserID(req);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject result = new JSONObject();
        String jsonMsgs = WebUtils.getHTTPRequestParameter(req, "msgs");
        // Boolean.valueOf yields true only for "true" in any letter case, so a missing or other
        // clicked value means mark-as-toasted.
        boolean isClicked = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "clicked"));
        try {
            JSONArray array = new JSONArray(jsonMsgs);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonMsg = array.getJSONObject(i);
                if (!jsonMsg.has("id") || !jsonMsg.has("type")) {
                    continue;
                }
                String msgType = jsonMsg.getString("type");
                long msgID = jsonMsg.getLong("id");
                if (isClicked) {
                    ToastManager.deleteToast(msgType, msgID);
                } else {
                    ToastManager.makeToasted(msgType, msgID);
                }
            }
        } catch (Exception e) {
            // Elements handled before the failing one stay applied; the reply is then {"error":
            // message}, and on success it is an empty object.
            result.put("error", e.getMessage());
        }
        result.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "click_toast";
    }
}
