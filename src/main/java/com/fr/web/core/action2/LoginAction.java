/*
 * Logs a user into the platform. It builds an authentication token, checks it with the configured
 * provider, stores the privileges in the HTTP session, and then redirects or replies with JSON.
 * Session authorities supply the token when any exist. Otherwise the username and password
 * parameters do, and a missing username gives a FreeAuthentication with no arguments. The fr_from
 * target is kept only if isLocalRedirect accepts it, and redirectAfterLogin chooses between a
 * configured forward URL, a JSON reply, an HTTP redirect and a success page.
 */
package com.fr.web.core.action2;

import com.fr.base.TemplateUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PlatformUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 平台登录
 * 参数:
 * username=test&password=test
 *
 */
public class LoginAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ah_login";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        AuthenticationProvider auth = PrivilegeManager.getInstance().getAuthenticationProvider();

        PrintWriter writer = WebUtils.createPrintWriter(response);

        // getSession(true) creates a session when none exists, so the login data below has a place
        // to be stored.
        HttpSession session = request.getSession(true);
        Authority[] sessionAuthorities = PlatformUtils.createSessionAuthorities(request, response);
        Authentication token = null;
        String p_word = null;
        // Session authorities take priority, and when any are present the request credentials are
        // not read at all.
        if (sessionAuthorities.length > 0 ){
            //如果式免密登录
            token = new FreeAuthentication(sessionAuthorities);
        }else{
            //一般登录
            String p_user = WebUtils.getHTTPRequestParameter(request, "username");
            // Username and password each accept an fr_-prefixed parameter name when the plain one
            // is empty.
            if (StringUtils.isEmpty(p_user)) {
                p_user = WebUtils.getHTTPRequestParameter(request, "fr_username");
            }
            p_word = WebUtils.getHTTPRequestParameter(request, "password");
            if (StringUtils.isEmpty(p_word)) {
                p_word = WebUtils.getHTTPRequestParameter(request, "fr_password");
            }
            if(StringUtils.isEmpty(p_user)){
                //用户名参数没有传直接认为是免密登录
                token = new FreeAuthentication();
            }else{
                token = new UsernamePasswordAuthentication(p_user, p_word);
            }
        }
        // A false result and a thrown exception both produce the same failure JSON and stop before
        // the session is changed.
        try {
            if (!auth.authenticate(token)) {
                writeLoginFailure(request, writer);
                return;
            }
        } catch (Exception e) {
            writeLoginFailure(request, writer);
            return;
        }
        //登录到REPORT中
        Authority[] auths = token.getAuthorities();
        // The principal is cast to String, so a token whose principal is not a String fails here
        // with ClassCastException.
        BasePrivilegeLoader loader = new BasePrivilegeLoader((String) token.getPrincipal(),
                PlatformUtils.obtainAuthority(auths));
        PrivilegeInfoSessionMananger.login(loader, session, response);
        // These attributes keep the token and its root flag in the session for later requests.
        session.setAttribute("fr_authentication_key", token);
        session.setAttribute("fr_isroot" , token.isRoot());
        String fromUrl = WebUtils.getHTTPRequestParameter(request, "fr_from");
        // A rejected target is replaced by null, so the login goes on under the default redirect
        // rules instead of failing.
        if (!isLocalRedirect(request, fromUrl)) {
            fromUrl = null;
        }
        redirectAfterLogin(request, response, writer, CodeUtils.cjkEncode(fromUrl), token.isRoot());
    }

    private static boolean isLocalRedirect(HttpServletRequest request, String url) {
        if (StringUtils.isBlank(url)) {
            return true;
        }
        // Tabs and line breaks are removed and backslashes become slashes before parsing, so a
        // leading pair of backslashes is read as the protocol-relative //.
        String u = url.trim().replaceAll("[\\t\\r\\n]", "").replace('\\', '/');
        // end marks the first path, query or fragment character, and a colon after it belongs to
        // the path, not to a scheme.
        int end = u.length();
        for (char ch : new char[]{'/', '?', '#'}) {
            int i = u.indexOf(ch);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        int colon = u.indexOf(':');
        String rest;
        if (u.startsWith("//")) {
            rest = u.substring(2);
        } else if (colon >= 0 && colon < end) {
            String scheme = u.substring(0, colon);
            // Only http and https followed by // are allowed, and any other scheme is refused.
            if (!("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) || !u.startsWith("//", colon + 1)) {
                return false;
            }
            rest = u.substring(colon + 3);
        } else {
            // With no leading // and no scheme colon before end, the URL is relative and stays on
            // this server.
            return true;
        }
        int hostEnd = rest.length();
        for (char ch : new char[]{'/', '?', '#'}) {
            int i = rest.indexOf(ch);
            if (i >= 0 && i < hostEnd) {
                hostEnd = i;
            }
        }
        String host = rest.substring(0, hostEnd);
        // lastIndexOf returns -1 when there is no @, so the substring starts at 0 and the host is
        // unchanged.
        host = host.substring(host.lastIndexOf('@') + 1);
        int portIdx = host.indexOf(':');
        if (portIdx >= 0) {
            host = host.substring(0, portIdx);
        }
        return host.equalsIgnoreCase(request.getServerName());
    }

    /**
     * 登录失败时输出错误信息
     * @param request 请求
     * @param writer 输出
     */
    protected void writeLoginFailure(HttpServletRequest request, PrintWriter writer) {
        // The failure body is the same fixed JSON whatever the cause.
        writer.print("{\"resError\":\"showError\"}");
        writer.flush();
        writer.close();
    }

    protected void redirectAfterLogin(HttpServletRequest request, HttpServletResponse res, PrintWriter printWriter, String redirectUrl, boolean isAdmin) throws Exception {
        // This branch runs when a forward URL is configured and the target is blank or is the
        // platform page itself, or when the target contains ecp anywhere.
        if (((StringUtils.isBlank(redirectUrl) || redirectUrl.equals(request.getRequestURL().toString() + "?op=fr_platform"))
                && StringUtils.isNotEmpty(PrivilegeManager.getInstance().getForwardUrl()))
                || StringUtils.contains(redirectUrl, "ecp")) {
            if (!isAdmin) {
                // Non-admins in this branch get JSON with both a success status and showError, and
                // they are not redirected.
                printWriter.print("{\"status\":\"success\",\"resError\":\"showError\"}");
                printWriter.flush();
                printWriter.close();
                return;
            } else {
                //redirectUrl为空或者和当前url一样并且登录界面有配置过跳转连接的话，重定向到那里
                if (!StringUtils.contains(redirectUrl, "ecp")) {
                    // Admins are sent to the rendered forward URL, except that a target containing
                    // ecp is kept as it is.
                    redirectUrl = TemplateUtils.render(PrivilegeManager.getInstance().getForwardUrl());
                }
            }
        }
        if (StringUtils.isNotBlank(redirectUrl)) {
            // With __redirect__=false, the target comes back in JSON instead of an HTTP redirect.
            // Backslashes, quotes and line breaks are escaped so the value stays a valid JSON
            // string.
            if ("false".equals(WebUtils.getHTTPRequestParameter(request, "__redirect__"))) {
                printWriter.print("{\"status\":\"success\",\"url\":\"" + redirectUrl.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"}");
                printWriter.flush();
                printWriter.close();
            } else {
                res.sendRedirect(redirectUrl);
            }
        } else {
            // With no target at all, the login success page is rendered.
            WebUtils.writeOutTemplate("/com/fr/web/platform/html/loginSuc.html", res, Collections.EMPTY_MAP);
        }
    }
}
