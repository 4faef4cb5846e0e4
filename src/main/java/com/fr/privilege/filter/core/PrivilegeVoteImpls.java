/*
 * Provides five fixed PrivilegeVote constants, each pairing a permitted flag with the response its
 * action writes. SUCCESS permits and writes nothing. Each of the other four denies and responds
 * differently: an HTML page for a missing module privilege or an expired login, a redirect to a
 * login page or a configured director when the user is not logged in, and a redirect to the auth
 * logout command when the authentication server rejects the user. Both redirects first store the
 * original request URL in the session.
 */
package com.fr.privilege.filter.core;

import com.fr.base.TemplateUtils;
import com.fr.data.DataUtils;
import com.fr.file.ExtraClassManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.ManagerFactory;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.stable.fun.NoPrivilegeDirector;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeVoteImpls {

    /**
	 * 成功
	 */
    public static final PrivilegeVote SUCCESS = new PrivilegeVote() {

        // SUCCESS is the only constant here whose isPermitted returns true.
        @Override
		public boolean isPermitted() {
            return true;
        }

        @Override
		public void action(HttpServletRequest req, HttpServletResponse res)
                throws Exception {
            // success时不做操作
        }

        @Override
        public String toString() {
            return "VOTE:SUCCESS";
        }
    };

    /**
     * 没有模块权限
     */
    public static final PrivilegeVote MP_ROLE_ERROR = new PrivilegeVote() {

        @Override
		public boolean isPermitted() {
            return false;
        }

        @Override
		public void action(HttpServletRequest req, HttpServletResponse res)
                throws Exception {
            // 没有模块权限：输出无权限页面
            Map<String, String> dataMap = new HashMap<String, String>();
            // The no-privilege template is filled with the server charset and a localized page
            // title.
            dataMap.put("charset", ManagerFactory.getConfigProvider().getServerCharset());
            dataMap.put("title", Inter.getLocText("HasNoPrivilegeToVisit"));

            // The HTML template on the classpath is filled with dataMap and written to the
            // response.
            DataUtils.writeOutTemplate("/com/fr/fs/privilege/html/noPri.html", res, dataMap);
        }

        @Override
        public String toString() {
            return "VOTE:MP_ROLE_ERROR";
        }
    };

    /**
     * 未登录
     */
    public static final PrivilegeVote MP_AUTH_ERROR = new PrivilegeVote() {

        @Override
		public boolean isPermitted() {
            return false;
        }

        @Override
		public void action(HttpServletRequest req, HttpServletResponse res)
                throws Exception {
            // 未登录：重定向到登录页
            // 如果没有登录，记录原路径
            req.getSession(true).setAttribute("fr_template_originalUrl", DataUtils.getOriginalURL(req));
            // The cookie is "true" only when both the root manager name and password equal the
            // literal values checked here, otherwise "false"; it is added before any redirect, so
            // it travels with the redirect response.
            res.addCookie(new Cookie("isDefaultUser",
                    ComparatorUtils.equals(PrivilegeManager.getInstance()
                            .getRootManagerName(), "admin")
                            && ComparatorUtils.equals(PrivilegeManager.getInstance().getRootManagerPassword(), "123456") ? "true"
                            : "false"));

            // 配置了NoPrivilegeDirector时跳转到其指定的地址
            NoPrivilegeDirector noPrivilegeDirector = ExtraClassManager.getInstance().getNoPrivilegeDirector();

            // A configured director overrides the login UI completely, and its getDirection result
            // is the redirect target; in either branch the original URL is already in the session
            // under fr_template_originalUrl.
            if (noPrivilegeDirector != null) {
                res.sendRedirect(noPrivilegeDirector.getDirection());
            } else {
                jumpToLoginPage(req, res);
            }
        }

        @Override
        public String toString() {
            return "VOTE:MP_AUTH_ERROR";
        }
    };

    /**
     * 登录过期
     */
    public static final PrivilegeVote MP_AUTH_TIMEOUT = new PrivilegeVote() {

        @Override
		public boolean isPermitted() {
            return false;
        }

        @Override
		public void action(HttpServletRequest req, HttpServletResponse res)
                throws Exception {
            // The empty map means the timeout template gets no substitution values, not even the
            // charset used by MP_ROLE_ERROR.
            Map<String, String> dataMap = new HashMap<String, String>();
            DataUtils.writeOutTemplate("/com/fr/web/platform/html/authtimeout.html", res, dataMap);
        }

        @Override
        public String toString() {
            return "VOTE:MP_AUTH_TIMEOUT";
        }
    };

    /**
     * 认证服务器认证失败
     */
    public static final PrivilegeVote MP_AUTH_PLATFORM_ERROR = new PrivilegeVote() {

        @Override
        public boolean isPermitted() {
            return false;
        }

        @Override
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            //记住原来的地址
            req.getSession(true).setAttribute("fr_from", DataUtils.getOriginalURL(req));
            // The servlet URL placeholder is rendered into an fr_auth logout command, and the
            // current time in milliseconds is added as the _ parameter so that each redirect URL
            // is different; the original URL was stored in the session under fr_from first.
            res.sendRedirect(TemplateUtils.render("${servletURL}" + "?op=fr_auth&cmd=ah_logout&_=" + System.currentTimeMillis()));
        }

        @Override
        public String toString() {
            return "VOTE:MP_AUTH_PLATFORM_ERROR";
        }
    };

    /**
     * Uses the login UI configured on PrivilegeManager, or a new EmbeddedLogin when none is set,
     * and lets it do the redirect.
     */
    private static void jumpToLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {

        LoginUI ui = PrivilegeManager.getInstance().getUi();
        if (ui == null) {
            ui = new EmbeddedLogin();

        }
        ui.redirect2LoginUI(req, res);

    }
}
