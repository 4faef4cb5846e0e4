/*
 * Serves the fr_pm op. It authenticates the request, lets the resulting vote act on the request
 * and response, and only when the vote permits it dispatches to the three no-session commands in
 * actions4NoSessionPermit. Authentication yields MP_AUTH_ERROR when no authentication can be built
 * from the request or the provider rejects it. A provider exception yields SUCCESS for root and
 * MP_AUTH_PLATFORM_ERROR for anyone else.
 */
package com.fr.web.core.action2;

import com.fr.general.FRLogger;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预览服务转发过滤器
 * <p/>
 */
public class PrivilegeFilterAction extends NoSessionIDService {

    /**
     * Static instances shared by all requests; only these three commands are handed to the
     * dispatcher after a permitted vote.
     */
    private static ActionNoSessionCMD[] actions4NoSessionPermit = new ActionNoSessionCMD[] {
            new ViewSessionsAction(),
            new IntroduceAction(),
            new DataConnectPageAction()
    };

    /**
     * 请求的类型
     *
     * @return 该类对指定的类型的请求的提供了该方案
     */
    public String actionOP() {
        return "fr_pm";
    }

    /**
     * 做一次认证
     * 权限 + platForm
     *
     * @return 认证结果
     */
    private PrivilegeVote checkPrivilege(HttpServletRequest req) {
        AuthenticationProvider authenticateProvider = PrivilegeManager.getInstance().getAuthenticationProvider();
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);

        if (authentication == null) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        // If the provider throws, the message is logged and the vote depends only on isRoot: root
        // still succeeds, any other user gets the platform error rather than the plain auth error.
        try {
            return authenticateProvider.authenticate(authentication) 
                    ? PrivilegeVoteImpls.SUCCESS: PrivilegeVoteImpls.MP_AUTH_ERROR;
        } catch (Exception exp) {
            FRLogger.getLogger().error(exp.getMessage());
            if (authentication.isRoot()) {
                return PrivilegeVoteImpls.SUCCESS;
            } else {
                return PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR;
            }
        }
    }


    /**
     * 直接转发
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

    	// 检测访问权限
        PrivilegeVote vote = checkPrivilege(req);
        // 设置Response
        vote.action(req, res);
        
        // vote.action has already run for every outcome, including denials, before this check
        // decides whether to dispatch.
        if (vote.isPermitted()) { // 认证通过才转发
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions4NoSessionPermit);
        }
    }
}
