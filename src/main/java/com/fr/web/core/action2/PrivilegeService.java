package com.fr.web.core.action2;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.reserve.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Privilege administration (op=fr_privilege): roles and their templates and data connections (pe_*, roles_*,
 * reportlets_get, connections_get), the authentication (au_*), the login page and no control. Like op=fr_utils,
 * for the root manager only.
 */
public class PrivilegeService extends NoSessionIDService {

    /**
     * The commands this op hands to WebActionsDispatcher. A command works here only if it is
     * listed in this array.
     */
    private static ActionNoSessionCMD[] actionCMDs = new ActionNoSessionCMD[]{
            new CreateRolesAction(),
            new DsTreeAction(),
            new StoreRoleAction(),
            new RefreshRolesAction(),
            new RolesGetAction(),
            new RolesDetailSaveAction(),
            new ReportletPermissionTreeAction(),
            new ConnectionsGetCMD(),
            new LoginOptionAction(),
            new LoginOptionSaveAction(),
            new NoControlSaveAction(),
            new NoAuthSaveAction(),
            new HttpAuthSaveAction(),
            new LdapSaveAction(),
            new DaoAuthSaveAction()
    };

    /**
     * The op value that routes requests to this service.
     */
    public String actionOP() {
        return "fr_privilege";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Nothing is dispatched unless checkIsRoot passes. When it fails, this method returns
        // without writing anything itself.
        if (!PrivilegeManager.checkIsRoot(req, res)) {
            return;
        }
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actionCMDs);
    }
}
