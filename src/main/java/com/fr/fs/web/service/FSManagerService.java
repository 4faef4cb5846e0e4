/*
 * Handles every op=fs_manager request by passing it to one of the platform management commands,
 * but only after a privilege check. process first calls FSContext.initData and then asks getFSVote
 * for a verdict. A refused vote produces the response itself. A permitted request is handed,
 * together with the shared static actions array, to WebActionsDispatcher, which runs the matching
 * command. Several of those commands also check their own module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerService extends AbstractFSAuthService {
    /**
     * Created once when the class loads and shared by every request, so a listed command must not
     * keep per-request state in its fields.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new FSManagerModuleRegisterAction(),
            new FSManagerModuleMonitorAction(),
            new FSManagerVisitorAction(),
            new FSManagerModuleLogAction(),
            new FSManagerModuleServerAction(),
            new FSManagerModuleSysexamAction(),
            new FSManagerGetTitleInfoAction(),
            new FSManagerGetSyncDataInfoAction(),
            new FSManagerSetTitleInfoAction(),
            new FSManagerModuleTitleSetAction(),
            new FSManagerStoreLoginPageAsImageAction(),
            new FSManagerModuleTableDataSyncMenuAction(),
            new FSManagerModuleOpenTableDataSyncAction(),
            new FSManagerModuleEditTableDataSyncAction(),
            new FSManagerModuleCloseTableDataSyncAction(),
            new FSManagerModuleGetTableDataSyncStateAction(),
            new FSManagerModuleOpenEditTableDataSyncPageAction(),
            new FSManagerModuleGetTabledataColumns(),
            new FSManagerModuleGetHsqlPVAction(),
            new FSManagerSetFSAttrAction(),
            new FSManagerModuleGetHomePageURLAction(),
            new FSManagerModuleSetHomePageURLAction(),
            new FSManagerModuleGetVisitorInfoAction(),
            new FSManagerModuleImportUserAction(),
            new FSManagerGetServerTableDataColNameAction(),
            new FSManagerGetServerTableDataNameSetAction(),
            new FSManagerExportRegInfoAction(),
    };

    /**
     * The op value under which this service receives requests.
     */
    public String actionOP() {
        return "fs_manager";
    }

    /**
     * 处理请求
     *
     * @param request  HTTP请求对象
     * @param response HTTP响应对象
     * @param op       请求参数
     */
    @Override
    public void process(HttpServletRequest request,
                        HttpServletResponse response, String op) throws Exception {
        // Runs on every request, before the vote is taken.
        FSContext.initData();
        PrivilegeVote fsVote = getFSVote(request, response);
        // When the vote refuses, its own action writes the response and no command is dispatched.
        if (!fsVote.isPermitted()) {
            fsVote.action(request, response);
        } else {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(request, response, actions);
        }
    }
}
