/*
 * Serves the "fs_load" op. Each request first runs FSContext.initData and is then given to
 * WebActionsDispatcher together with ACTIONS, the commands this op can run, among them login,
 * logout, sign-in, single sign-on and the login page and LDAP settings.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.web.service.ldap.FSLoadFetchLdapBaseDNsAction;
import com.fr.fs.web.service.ldap.FSLoadGetLdapAttrsAction;
import com.fr.fs.web.service.ldap.FSLoadSetLdapAttrsAction;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadService extends AbstractFSAuthService {
    /**
     * 返回本服务的名字
     * @return 本服务的名字
     */
    public String actionOP() {
        return "fs_load";
    }

    /**
     * 处理该请求url后面跟的cmd字符串,从而处理 "具体 cmd 操作"
     * @param req      请求（request）
     * @param res      响应 (response)
     * @param sessionID  会话ID
     * @throws Exception 抛出的异常
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // initData runs before every dispatch, whichever command is asked for.
        FSContext.initData();
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req,res, ACTIONS);
    }
    
    /**
     * Each action is one instance created once and shared by every request, so any instance field,
     * such as the code held by FSLoadSetSystemManagerPW, is shared across users.
     */
    private static ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[]{
        new FSLoadSignInAction(),
        new FSLoadLoginAction(),
        new FSSingleSignOnAction(),
        new FSLoadLogoutAction(),
        new FSSingleSignOutAction(),
        new FSLoadGetLoginImageIDAction(),
        new FSLoadGetLoginImageInfoAction(),
        new FSLoadGetBGImageIDAction(),
        new FSLoadSetLoginUrlAction(),
        new FSLoadGetLoginUrlAction(),
        new FSLoadSetSystemManagerPW(),
        new FSLoadSetLoginTitleAction(),
        new FSLoadGetLoginTitleAction(),
        new FSLoadGetLoginAuthenticateTypeAction(),
        new FSLoadSetLoginAuthenticateTypeAction(),

        new FSLoadFetchLdapBaseDNsAction(),
        new FSLoadSetLdapAttrsAction(),
        new FSLoadGetLdapAttrsAction(),

    };
}
