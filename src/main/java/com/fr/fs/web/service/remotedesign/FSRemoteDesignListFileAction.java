/*
 * Answers "design_list_file" by listing the files under a requested path and writing them to the
 * response as XML file nodes. It chooses report-path listing or plain listing from "isWebReport".
 * Unless the user is the super manager, it filters the nodes by that user's template privileges.
 * It then stamps each node with its lock from the action context and with the raw user ID before
 * DavXMLUtils writes them out.
 */
package com.fr.fs.web.service.remotedesign;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.file.filetree.FileNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.action2.UserActionCMD2;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSRemoteDesignListFileAction implements UserActionCMD2 {
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object fileLock) throws Exception {
        // Holding fileLock keeps listing and lock stamping from interleaving with other work that
        // synchronizes on the same object.
        synchronized (fileLock) {

            String reqPath = WebUtils.getHTTPRequestParameter(req, "file_path");
            String currentUsername = ac.getUsername(WebUtils.getHTTPRequestParameter(req, "currentUserId"));
            // The same parameter is read twice: resolved to a username above, and kept raw here
            // for setUserID.
            String currentUserID = WebUtils.getHTTPRequestParameter(req, "currentUserId");
            String isWebReport = WebUtils.getHTTPRequestParameter(req, "isWebReport");

            // A missing path or unresolved user returns with an empty response body.
            if (reqPath == null || StringUtils.isBlank(currentUsername)) {
                return;
            }

            Env env = FRContext.getCurrentEnv();
            long userID = UserControl.getInstance().getUser(currentUsername);

            FileNode[] files;

            // Only the exact value "true" selects report-path listing; anything else, null
            // included, lists plain files.
            if (ComparatorUtils.equals(isWebReport, "true")) {
                files = env.listReportPathFile(reqPath);
            } else {
                files = env.listFile(reqPath);
            }

            ArrayList fileList = new ArrayList();

            FileNode[] tmpFileNodes = null;
            if (userID != UserControl.getInstance().getSuperManagerID()) {
                Set undeletedPrivileges = UserControl.getInstance().getAllTemplatePrivileges(userID);
                // filterFile adds the nodes the user may see to fileList.
                FSPrivilegeTools.getInstance().filterFile(files, undeletedPrivileges, fileList, 3);

                // fileList is a raw list, so its nodes are copied one by one into a typed array
                // for the stamping loop and the XML writer.
                tmpFileNodes = new FileNode[fileList.size()];
                for (int i = 0; i < fileList.size(); i++) {
                    tmpFileNodes[i] = (FileNode) fileList.get(i);
                }
            } else {
                // The super manager receives the unfiltered listing.
                tmpFileNodes = files;
            }
            for (int i = 0; i < tmpFileNodes.length; i++) {
                // Each node gets the lock the action context holds for its environment path.
                tmpFileNodes[i].setLock(ac.getLock(tmpFileNodes[i].getEnvPath()));
                tmpFileNodes[i].setUserID(currentUserID);
            }
            OutputStream outputStream = res.getOutputStream();
            DavXMLUtils.writeXMLFileNodes(tmpFileNodes, outputStream);
            outputStream.flush();
            outputStream.close();
        }
    }

    public String getCMD() {
        return "design_list_file";
    }
}
