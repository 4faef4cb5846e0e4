/*
 * Decides whether a request may view or fill a template, based on the logged-in user's role
 * template privileges. filter resolves the authentication, retrying once after the cookie has been
 * processed. It then checks a single reportlet or formlet, or else every path in a multiplex
 * reportlets JSON array. Each path goes through access, which grants the super manager everything.
 * Anyone else needs a privilege whose path is a prefix of the requested one and whose flag matches
 * the check type. A denial falls back to isHyperLinkNoCheck, which may still admit a recent
 * no-check hyperlink.
 */
package com.fr.fs.privilege.auth;

import com.fr.data.DataUtils;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.general.FRLogger;
import com.fr.general.privilege.NoCheckHyperLinkSessionAttribute;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 本地授权FS权限登录filter
 */
public class AuthorityControlFilter extends BasePrivilegeFilter {

    public AuthorityControlFilter() {

    }

    @Override
    public PrivilegeVote filter(HttpServletRequest req) {
        FSAuthentication fsAuthentication = FSAuthenticationManager.exAuth4FineServer(req);
        if (fsAuthentication == null) {
            //超链使用cookie登录的判断
            try {
                // Any failure while reading the cookie is ignored, and the request continues with
                // a null authentication, which access turns into MP_AUTH_ERROR.
                AbstractFSAuthService.dealCookie(req, null);
                fsAuthentication = FSAuthenticationManager.exAuth4FineServer(req);
            } catch (Exception e) {
            }
        }
        // reportlet wins over formlet when both are present. Only when neither is given is the
        // multiplex parameter read.
        String reportlet = DataUtils.getHTTPRequestParameter(req, "reportlet");
        if (reportlet == null) {
            reportlet = DataUtils.getHTTPRequestParameter(req, "formlet");
        }
        int checkType = createCheckType(req);
        if (reportlet != null) {
            PrivilegeVote privilegeVote = access(fsAuthentication, reportlet, checkType);
            if (!privilegeVote.isPermitted()) {
                return isHyperLinkNoCheck(req, fsAuthentication);
            }
            return privilegeVote;
        }
        //multiplex下, reportlets为json数组
        boolean isMPHyperlink = true;
        try {
            String reportlets = DataUtils.getHTTPRequestParameter(req, "reportlets");
            // With no single target and no reportlets value there is nothing to check, so the
            // request is refused with MP_AUTH_ERROR.
            if (StringUtils.isEmpty(reportlets)) {
                return PrivilegeVoteImpls.MP_AUTH_ERROR;
            }

            JSONArray mps = new JSONArray(reportlets);
            // The array holds JSON objects, and every value of every key is taken as a template
            // path. The loop does not stop at the first denial. An empty array leaves the flag
            // true, giving SUCCESS.
            for (int i = 0; i < mps.length(); i++) {
                JSONObject mp = mps.getJSONObject(i);
                for (Iterator itr = mp.keys(); itr.hasNext(); ) {
                    String key = (String) itr.next();
                    String path = String.valueOf(mp.get(key));
                    PrivilegeVote privilegeVote = access(fsAuthentication, path, checkType);
                    if (!privilegeVote.isPermitted()) {
                        isMPHyperlink = false;
                    }
                }
            }
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage());
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        if (!isMPHyperlink) {
            return isHyperLinkNoCheck(req, fsAuthentication);
        }
        return PrivilegeVoteImpls.SUCCESS;
    }

    /**
     * Differs from the inherited one-argument version only in its last step: any resolved FS
     * authentication yields MP_ROLE_ERROR without consulting AuthenticationFactory. It uses the
     * inherited getTimeout.
     */
    protected PrivilegeVote isHyperLinkNoCheck(HttpServletRequest req, FSAuthentication fsAuthentication) {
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
            long time = sessionAttribute.checkAlive(username, op, reportlet);
            if (time > 0) {
                // Example: with a timeout of 60000 ms, a link recorded 30000 ms ago gives SUCCESS
                // and one recorded 90000 ms ago gives MP_AUTH_TIMEOUT. A time that is not positive
                // falls through to the checks below.
                if (System.currentTimeMillis() - time <= getTimeout()) {
                    return PrivilegeVoteImpls.SUCCESS;
                } else {
                    return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
                }
            }
        }
        if (fsAuthentication != null) {
            return PrivilegeVoteImpls.MP_ROLE_ERROR;
        }
        return PrivilegeVoteImpls.MP_AUTH_ERROR;
    }

    /**
     * 获取模板权限查看方式: 填报/表单为2, 其余为0
     */
    private static int createCheckType(HttpServletRequest request) {
        String op = null;
        try {
            op = DataUtils.getHTTPRequestParameter(request, "op");
        } catch (Exception e) {
            //Do nothing.
        }

        // The comparison ignores case, so WRITE also gives 2. A missing op, null here, gives 0.
        if ("write".equalsIgnoreCase(op) || "form".equalsIgnoreCase(op)) {
            return 2;
        } else {
            return 0;
        }
    }

    private PrivilegeVote access(FSAuthentication fsAuthentication, String path, int checkType) {
        if (fsAuthentication == null) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        long userID = fsAuthentication.getUserInfo().getId();
        if (userID == UserControl.getInstance().getSuperManagerID()) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        Set set = new HashSet();
        try {
            set = UserControl.getInstance().getAllTemplatePrivileges(userID);
        } catch (Exception e) {
            // If the lookup fails, the error is logged and the empty set stays, so the result is
            // MP_ROLE_ERROR.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            RoleTemplatePrivilege templatePrivilege = (RoleTemplatePrivilege) iterator.next();
            // Matching is a plain string prefix, so a privilege for reports/sales grants
            // reports/sales/q1.cpt. Check type 0 needs the page flag set to 1, and type 2 needs
            // the write flag set to 1. A matching privilege with the wrong flag is skipped and the
            // search goes on.
            if (path.startsWith(templatePrivilege.getPath())) {
                switch (checkType) {
                    case 0:
                        if (templatePrivilege.getPage() == 1L) {
                            return PrivilegeVoteImpls.SUCCESS;
                        }
                        break;
                    case 2:
                        if (templatePrivilege.getWrite() == 1L) {
                            return PrivilegeVoteImpls.SUCCESS;
                        }
                }
            }
        }
        return PrivilegeVoteImpls.MP_ROLE_ERROR;
    }

    @Override
    public int getID() {
        // Identifies this filter type. BasePrivilegeFilter uses 0 and DigitalSignPrivilegeFilter
        // uses 2.
        return 1;
    }
}
