package com.fr.fs.web.service.jsonp;

import com.fr.fs.FSContext;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JSONP form of the platform commands for pages of other sites: the same cmds as fs_entry, fs_main
 * and fs_manager, each answered as callback(json);
 */
public class FSJsonpService extends AbstractFSAuthService {

    /**
     * A single instance of each action is shared by all requests; each one answers the cmd its
     * getCMD gives.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new FSJsonpEntryGetReportsAction(),
            new FSJsonpEntryAddFolderAction(),
            new FSJsonpEntryAddReportAction(),
            new FSJsonpEntryRemoveFolderAction(),
            new FSJsonpEntryRemoveReportAction(),
            new FSJsonpGetModuleItemAction(),
            new FSJsonpImportUserAction(),
            new FSJsonpMainModuleGetRootsAction(),
            new FSJsonpModuleGetRootReportAction()
    };

    public String actionOP() {
        return "fs_jsonp";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Platform data is initialised before the vote is taken.
        FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // Root passes even when the vote refuses.
        if (vote.isPermitted() || (auth != null && auth.isRoot())) {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
            return;
        }
        // a script tag cannot follow the login redirect: the callback is told instead
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        if (callback != null) {
            // Only word characters, '.' and '$' are kept. A missing callback stays null, and the
            // concatenation below then prints it as "null".
            callback = callback.replaceAll("[^\\w.$]", "");
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // In place of the data, the callback receives status fail.
        writer.print(callback + "({\"status\" : \"fail\"});");
        writer.flush();
        writer.close();
    }
}
