/*
 * Supplies the vote used when a platform request is not authenticated: it refuses permission and
 * redirects to the sign-in page. For the main entry report command it first stores the requested
 * URL in the session under "originalURL". The login address is rendered from a template holding
 * the servlet URL.
 */
package com.fr.fs.privilege.base;

import com.fr.base.TemplateUtils;
import com.fr.fs.web.service.FSMainEntryReportAction;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSPrivilegeVote {
	public static final long UID = 1;

	public static final PrivilegeVote FS_AUTH_ERROR = new PrivilegeVote() {
		public boolean isPermitted() {
			return false;
		}

		public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
			if (ComparatorUtils.equals(req.getParameter("cmd"), new FSMainEntryReportAction().getCMD())) {
				req.getSession(true).setAttribute("originalURL", WebUtils.getOriginalURL(req));
			}
			jumpToLoginPage(req, res);
		}

		public String toString() {
			return "VOTE:FS_AUTH_ERROR";
		}
	};

	private static void jumpToLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
		LoginUI loginUI = new LoginUI() {
			private static final long serialVersionUID = 1L;

			public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
				// The current time in "_" makes each login URL distinct, so browsers and proxies
				// do not reuse a cached response.
				return TemplateUtils.render("${servletURL}?op=fs_load&cmd=fs_signin&_=" + System.currentTimeMillis());
			}
		};
		loginUI.redirect2LoginUI(req, res);
	}
}
