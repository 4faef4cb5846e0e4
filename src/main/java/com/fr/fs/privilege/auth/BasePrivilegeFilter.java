/*
 * Base privilege filter that admits any request carrying an FS authentication and refuses the rest
 * with MP_AUTH_ERROR. isHyperLinkNoCheck gives subclasses a second chance for a denied request. A
 * target recorded in the session as a no-check hyperlink passes while its recorded time is within
 * getTimeout. XML reading and writing do nothing here, and DigitalSignPrivilegeFilter overrides
 * them to store its own setting.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.ConfigManager;
import com.fr.data.DataUtils;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 该filter,要么没有用户名，要么有用户名的验证方式
 * <p/>
 */
public class BasePrivilegeFilter implements PrivilegeFilter {

    public BasePrivilegeFilter() {

    }

    public void init4Server() {

    }

    public PrivilegeVote filter(HttpServletRequest req) {
        if (FSAuthenticationManager.exAuth4FineServer(req) != null) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        return PrivilegeVoteImpls.MP_AUTH_ERROR;
    }

    /**
     * 是否对超链不判断权限
     *
     * @param req 请求
     * @return 权限判断结果
     */
    protected PrivilegeVote isHyperLinkNoCheck(HttpServletRequest req) {
        String reportlet = DataUtils.getHTTPRequestParameter(req, "reportlet");
        if (reportlet == null) {
            reportlet = DataUtils.getHTTPRequestParameter(req, "formlet");
        }
        /*对超链没权限是否提示判断，check时不允许则提示没权限*/
        final HttpSession session = req.getSession(true);
        NoCheckHyperLinkSessionAttribute sessionAttribute = (NoCheckHyperLinkSessionAttribute) session.getAttribute("fr_nocheck_hyperlinkinfo");
        if (sessionAttribute != null && sessionAttribute.isOneOfTheHyperlinks(reportlet)) {
            String username = (String) session.getAttribute("fr_username");
            String op = DataUtils.getHTTPRequestParameter(req, "op");
            // Only a positive time from checkAlive is compared against getTimeout. Any other value
            // falls through to the authentication checks.
            long time = sessionAttribute.checkAlive(username, op, reportlet);
            if (time > 0) {
                if (System.currentTimeMillis() - time <= getTimeout()) {
                    return PrivilegeVoteImpls.SUCCESS;
                } else {
                    return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
                }
            }
        }

        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        // An authenticated user who still fails gets MP_ROLE_ERROR. With no authentication the
        // answer is MP_AUTH_ERROR.
        if (authentication != null && authentication.isAuthenticated()) {
            return PrivilegeVoteImpls.MP_ROLE_ERROR;
        }
        return PrivilegeVoteImpls.MP_AUTH_ERROR;
    }

    public void readXML(XMLableReader reader) {

    }

    public void writeXML(XMLPrintWriter writer) {

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getID() {
        return 0;
    }

    protected long getTimeout() {
        // Read on each call, so a configuration change applies to the next check.
        // DigitalSignPrivilegeFilter overrides it, and that override also applies inside
        // isHyperLinkNoCheck.
        return ConfigManager.getInstance().getUsernamePrivilegeTimeout();
    }
}
