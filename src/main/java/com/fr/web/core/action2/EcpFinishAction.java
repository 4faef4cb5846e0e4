package com.fr.web.core.action2;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 结束模板加密: 忘掉登录后要回到的加密页面.
 */
public class EcpFinishAction extends BaseActionCMD {

    public String getCMD() {
        return "ecp_finish";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        HttpSession session = req.getSession(false);
        // getSession(false) creates no session. With no session there is nothing to forget, and
        // success is answered anyway.
        if (session != null) {
            session.removeAttribute("fr_template_originalUrl");
            session.removeAttribute("fr_from");
        }
        writeSuccess(res);
    }
}
