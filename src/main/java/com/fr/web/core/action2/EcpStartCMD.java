/*
 * Serves one of two bundled HTML templates, depending on whether XMLEncryptUtils currently has a
 * key. It also offers a helper that checks request credentials against the root manager account of
 * PrivilegeManager.
 */
package com.fr.web.core.action2;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpStartCMD implements ActionCMD {
    /**
     * 获取cmd
     * @return cmd
     */
    public String getCMD() {
        return "ecp_start";
    }

    /**
     * action处理地方
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{

        // A non-empty key selects ecp_re.html; otherwise ecp_encode.html is used.
        String target = StringUtils.isNotEmpty(XMLEncryptUtils.getKEY()) ? "/com/fr/web/html/ecp_re.html" : "/com/fr/web/html/ecp_encode.html";
        // The empty map means the template is rendered with no extra variables.
        WebUtils.writeOutTemplate(target, res, new HashMap());
    }

    /**
     * 检查Root用户的登录
     * @param req 请求
     * @return 如果是管理员，返回true
     */
    protected boolean checkRootLogin(HttpServletRequest req){
        // Each credential is read from its short name first and falls back to the fr_-prefixed
        // name when that is empty.
        String username = WebUtils.getHTTPRequestParameter(req, "username");
        if (StringUtils.isEmpty(username)) {
            username = WebUtils.getHTTPRequestParameter(req, "fr_username");
        }
        String password = WebUtils.getHTTPRequestParameter(req, "password");
        if (StringUtils.isEmpty(password)) {
            password = WebUtils.getHTTPRequestParameter(req, "fr_password");
        }
        PrivilegeManager pm = PrivilegeManager.getInstance();
        return (username.equals(pm.getRootManagerName()) && password.equals(pm.getRootManagerPassword()));
    }
}
