/*
 * Serves the fr_view operation. Each request first schedules a resource check, then needs a valid
 * licence with data analysis support, and only then is dispatched by cmd to one of a fixed set of
 * actions.
 */
package com.fr.web.core.action2;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据分析页面
 */
public class FrViewService implements Service {
	
	/**
	 * 返回op值
	 * @return op值
	 */
	public String actionOP() {
		return "fr_view";
	}
	
	
	/**
	 * One shared set of action instances serves every request of this service.
	 */
	private static ActionCMD []cmds = new ActionCMD[] {
		new ViewContentAction(), new SortViewAction(), new ReportPrintAction(),
		new FilterInfoAction(), new ViewFilterItemAction(), new ViewReportEditAction()
	};

	/**
	 * 执行服务
	 * @param req             请求
	 * @param res             响应
	 * @param sessionIDInfor  会话id
	 * @param cmd             cmd命令
	 * @throws Exception      异常
	 */
	public void process(HttpServletRequest req, HttpServletResponse res,
			String sessionIDInfor, String cmd) throws Exception {
		IntegrityChecker.scheduleResourceCheck();
		if (!checkLicense()) {
			throw new RegistEditionException(VT4FR.DATA_ANALYSIS);
		}
		WebActionsDispatcher.dealForActionCMD(req, res, cmd, cmds);
	}

	private boolean checkLicense() {
		// Both the licence bytes and the DATA_ANALYSIS feature must pass, and failing either makes
		// process throw RegistEditionException.
		return VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.DATA_ANALYSIS.support();
	}
}
