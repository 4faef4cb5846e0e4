/*
 * Handles "test_server_connection" by checking the user and password request parameters, printing
 * "true" on success or an error text otherwise. The result is true only when the privilege vote on
 * the authenticated user equals PrivilegeVoteImpls.SUCCESS. processWithoutUser runs the same check
 * with no user information.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 测试连接
 */
public class TestConnectionAction extends UserActionService{

	public String getCMD() {
		return "test_server_connection";
	}
	
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object userInfo) throws Exception{
		// In a packed deployment a refusal text is written and a localized error is logged.
		if(FRContext.getCurrentEnv().isPackDeploy()){
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.println("war not support remote design.");
			pw.flush();
			pw.close();
			FRContext.getLogger().error(Inter.getLocText("NS-war-remote"));
		}
    	String username = WebUtils.getHTTPRequestParameter(req, "user");
    	String password = WebUtils.getHTTPRequestParameter(req, "password");
    	boolean right = (WebResourceUtils.checkPrivilegeVote(WebResourceUtils.authenticateUser(username, password)) == PrivilegeVoteImpls.SUCCESS);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.println(right ? "true" : "invalid username or password.");
        pw.flush();
        pw.close();
	}

	public void processWithoutUser(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext)throws Exception {
		this.actionCMD4User(req, res, actionContext, null);
	}
	
	
}
