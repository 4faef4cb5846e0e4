/*
 * Handles the "addreportprocess" command. After the report manager module check, it parses the
 * request JSON into a ReportProcessEntry and runs the shared entry check from
 * FSEntryAddFolderAction. It then saves the entry and prints its JSON config. A refused entry
 * check prints FSPrivilegeConstants.NOPRISTR instead of failing the request.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddReportProcessAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // This reads the same "processJason" key as the addprocess command, so only the command
        // name selects which entry type is built.
        String paramJson = WebUtils.getHTTPRequestParameter(request, "processJason");

        String jo;
        try {
            jo = saveOrUpdateProcess(paramJson, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            // Only NoPrivilegeException is mapped to the constant; parse and save errors still
            // propagate.
            jo = FSPrivilegeConstants.NOPRISTR;
        }
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    private JSONObject saveOrUpdateProcess(String processJson, long currentUserId) throws Exception {
        JSONObject processJo = new JSONObject(processJson);

        ReportProcessEntry process = new ReportProcessEntry();
        process.parseJSON(processJo);

        // The check runs before the save, so a refused request stores nothing.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(process, currentUserId);

        EntryControl.getInstance().saveOrUpdateEntry(process);

        // The config is produced after saveOrUpdateEntry has run on the entry.
        return process.createJSONConfig();
    }

    @Override
    public String getCMD() {

        return "addreportprocess";
    }
}
