/*
 * Serves the report_process operation without a session. Once the licence check passes, the
 * request and the shared array of process, task and report actions are handed to
 * WebActionsDispatcher, which gets no cmd value from this class.
 */
package com.fr.web.core.action2;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import java.util.Timer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表流程服务
 */
public class ReportProcessService extends NoSessionIDService {
	public static Timer timer = null;
	/**
	 * The true initializer is replaced by the static block below before any request can run.
	 */
	private static boolean licensed = true;
	
	static {
		// The licence, together with MULTI_DATA_REPORT support, is checked once when the class
		// loads, and every later request reuses that result.
		licensed = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MULTI_DATA_REPORT.support();
	}
	
	public ReportProcessService() {
		
	}

	/**
	 * 执行服务
	 *
	 * @param req            请求
	 * @param res            响应
	 * @param sessionIDBSTDS session
	 * @throws Exception 异常
	 */
	public void process(HttpServletRequest req,
                           HttpServletResponse res,
                           String sessionIDBSTDS)
			throws Exception {
		// Without a licence, each request fails with RegistEditionException before any action is
		// reached.
		if (!licensed) {
			throw new RegistEditionException(VT4FR.MULTI_DATA_REPORT);
		}
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

	/**
	 * 返回op值
	 *
	 * @return java.lang.String op值
	 */
	public String actionOP() {
		return "report_process";
	}
	
	/**
	 * 命令集数组
	 */
	private static ActionNoSessionCMD[] actions = {
		new ReportDataAction(),
		new AddTaskAction(),
		new AllReportsAction(),
		new ReportExportAction2(),
		new AddNoteAction(),
		new ParameterSubmitAction(),
		new GetAllTaskAction(),
		new TaskListAction(),
		
		new GetProcessAction(),
		new GetTaskAction(),
		new ProcessTaskDetailAction(),
		new ChartEditAction(),
		new TaskCloseAction(),
		new TemplateInfoAction(),
		new ReportTaskAction(),
		new CellDataAction(),
		new ProcessUpdateAction(),
		new UpdateTaskAction(),
		new RemoveProcessCMD(),
		new ReportFillAction(),
		new SendOfflineAction(),
		new GetOperatorAction(),
		new ReportCloseAction(),
		new AllUsersAction(),
		new ReportSaveAction(),
		new CalculatorAction(),
		new GetNoteAction(),
		new BackTargetAction(),
		new GetAllDepartAction(),
		new ReportEditAction(),
		new ResourceAction()
	};
}
