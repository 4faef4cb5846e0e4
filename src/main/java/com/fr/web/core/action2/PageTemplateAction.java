/*
 * Renders the page template for a report session under "pw_init_page". It builds a preview actor
 * from the session's actor, assembles the template context from the request, and hands rendering
 * to ReportletDealWith.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.stable.PreviewActor;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reserve.ReportletDealWith;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取页模板.
 */
public class PageTemplateAction implements ActionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
 
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// 过期处理
		if (sessionIDInfor == null) {
			// An expired session returns silently here with an empty response and no error page,
			// unlike the sibling actions.
			return;
		}

		PreviewActor pa = new PreviewActor(sessionIDInfor.getActor());

		Map param = ReportWebUtils.context4PolicyPaneTpl(req, sessionIDInfor, pa);
		try {
			ReportletDealWith.dealWithPageTemplate(req, res, param, false, sessionIDInfor);
		} catch (IOException e) {
			// Only IOException is logged and swallowed here. Any other exception from rendering
			// propagates out of actionCMD.
			FRContext.getLogger().error(e.getMessage(), e);
		}

	}

	public String getCMD() {
		return "pw_init_page";
	}
	
}
