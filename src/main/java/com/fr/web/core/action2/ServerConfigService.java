package com.fr.web.core.action2;

import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器配置 (op=fr_server): 配置信息和设置 (sc_*), 访问统计和日志页, 帮助和公司网址. 同op=ecp, 只有管理员 (root) 可以.
 */
public class ServerConfigService extends NoSessionIDService {

    private static ActionNoSessionCMD[] actionCMDs = new ActionNoSessionCMD[]{
            new ConfigInfoCMD(),
            new ConfigSetAction(),
            new BasicSettingsAction(),
            new CacheAttrSetCMD(),
            new CacheSetCMD(),
            new LogSetCMD(),
            new EmailSettingAction(),
            new SaveEmailAttrAction(),
            new PrinterListAction(),
            new RegisterInfoAction(),
            new ErrorLogInfoAction(),
            new VisitInfoAction(),
            new VisitStateHtmlCMD(),
            new FunctionListHtmlCMD(),
            new OpStatisticsAction(),
            new ReportOpDetailAction(),
            new ReportOpTimeMapAction(),
            new LoginBoardSettingAction(),
            new LoginBoardViewAction(),
            new HelpWebsiteCMD(),
            new CompanyWebsiteAction()
    };

    public String actionOP() {
        return "fr_server";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // A request with no authentication is refused just like one from a user who is not root.
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        if (authentication == null || !authentication.isRoot()) {
            PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
            // Nothing is dispatched after the refusal.
            return;
        }
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actionCMDs);
    }
}
