package com.fr.fs.web.service;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * 单点注销：与sso(单点登录)对应，以JSONP回调告知注销完成
 */
public class FSSingleSignOutAction extends FSLoadLogoutAction {

    @Override
    public String getCMD() {
        return "ssout";
    }

    @Override
    protected void writeSignOutInfo(HttpServletRequest req, PrintWriter out) throws Exception {
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        StringBuilder sb = new StringBuilder();
        // A missing callback leaves the name empty, so the output then starts with "(".
        if (callback != null) {
            // 回调名只保留js标识符的字符
            for (int i = 0; i < callback.length(); i++) {
                char c = callback.charAt(i);
                // Letters (including non-Latin ones), digits, '_', '$' and '.' pass, so dotted
                // names like a.b work; other characters are dropped, not rejected.
                if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
                    sb.append(c);
                }
            }
        }
        out.print(sb + "({\"status\" : \"success\"})");
    }
}
