/*
 * Handles the "editfolder" command by delegating to FSEntryAddFolderAction.saveOrUpdateFolder with
 * the same "folderJason" parameter. Editing and adding a folder therefore share parsing, privilege
 * checks and role grants, and a refused entry check prints "-1".
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryEditFolderAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "editfolder";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        String folderJson = WebUtils.getHTTPRequestParameter(request, "folderJason");
        String jo;
        try {
            // The parsed entry id, not the command name, decides which privilege path the shared
            // check takes.
            jo = FSEntryAddFolderAction.saveOrUpdateFolder(folderJson, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            jo = "-1";
        }
        // Prints directly, without the doWritePrint hook that the add-folder action offers.
        writer.print(jo);
        writer.flush();
        writer.close();
    }
}
