package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 会话的基本信息: sessionID, 标题和执行用的参数, 以JSON返回 (同服务的 evaluate_formula 在这些参数上算公式)
 */
public class BaseServiceAction implements ActionCMD {

    public String getCMD() {
        return "session_info";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        JSONObject jo = new JSONObject();
        // The ID comes from the session object, not from the request.
        jo.put("sessionID", sessionIDInfor.getSessionID());
        jo.put("title", sessionIDInfor.getWebTitle());
        JSONObject parameters = new JSONObject();
        Map map = sessionIDInfor.getParameterMap4Execute();
        // A null parameter map still gives an empty parameters object.
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys go through String.valueOf, so non-string keys become JSON names and a null
                // key becomes "null".
                parameters.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        jo.put("parameters", parameters);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
