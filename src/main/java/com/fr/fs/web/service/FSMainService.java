/*
 * Handles the "fs_main" op. It loads FS context data, syncs the user id held in the login with the
 * stored user, then checks privilege. If the request is allowed, it is dispatched to the command
 * in actions whose CMD matches the request. If neither the FS vote permits the request nor the
 * common-access authentication is a root user, the vote's own action produces the response and no
 * command runs.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户管理的Todo列表, 以及其他一些主页面静态接口.
 */
public class FSMainService extends AbstractFSAuthService {

    /**
     * The array is created once for each service instance, so each action object is reused for
     * every request that instance handles. Each action is found through its getCMD value.
     */
    private ActionNoSessionCMD[] actions = {
            new FSMainModuleGetRootsAction(), new FSMailModuleGetAllReportAction(), new FSMainModuleGetRootReportAction(),
            new FSMainModuleGetModulesAction(), new FSMainModuleGetFavoriteAction(),

            new FSMainModuleAddFavoriteAction(),new FSMainModuleRemoveFavoriteAction(),

            new FSMainUserGetInfoAction(), new FSMainUserSaveInfoAction(),
            new FSMainUserChangePWAction(),

            new FSMainGetModuleItemAction(), new FSMainEntryReportAction(),

            new FSMainModuleAddADHOCReportAction(), new FSMainModuleDeleteADHOCReportAction(), new FSMainADHOCReportAction(),
            new FSReportletFolderAction(),

            new FSMainCheckToastAction(), new FSMainClickToastAction(),

            new FSMainCheckAdminAction(), new FSMainIgnoreMsgAction()
    };

    @Override
    public String actionOP() {
        return "fs_main";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Runs first, before the user sync and the privilege checks.
        FSContext.initData();

        // Done before the vote is taken, so any refreshed user id is already in place when
        // getFSVote runs.
        syncUserID(req);

        PrivilegeVote fsVote = getFSVote(req, res);

        // 有管理员权限时也可直接访问
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // A null auth means there is no common-access login, so only the FS vote can allow the
        // request.
        if (fsVote.isPermitted() || (auth != null && auth.isRoot())) {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
        } else {
            fsVote.action(req, res);
        }
    }

    /**
     * 同步session里面记录用户ID
     *
     * @param request 请求
     * @throws Exception io异常
     */
    private void syncUserID(HttpServletRequest request) throws Exception {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(request);
        // Without an FS authentication there is nothing to sync, so the method returns and the
        // rest of process goes on as usual.
        if (auth == null) {
            return;
        }
        UserInfo userInfo = auth.getUserInfo();
        String userName = userInfo.getUsername();
        Long userId = UserControl.getInstance().getUser(userName);
        User user = UserControl.getInstance().getUser(userId.longValue());
        if (user == null) {
            return;
        }
        // When the id held in the login differs from the id stored for the same user name, the
        // authentication is refreshed with the stored id. Matching ids leave it as it is.
        if (user.getId() != userInfo.getId()) {
            FSAuthenticationManager.refreshAuth4FineServer(request, user.getId());
        }
    }
}
