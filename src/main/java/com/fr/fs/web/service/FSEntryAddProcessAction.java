/*
 * Handles the "addprocess" command. After the report manager module check, it parses the
 * "processJason" parameter into a ProcessEntry and runs the shared entry check from
 * FSEntryAddFolderAction. It then saves or updates the entry and prints its JSON config. A
 * NoPrivilegeException from the entry check is not caught here, so it leaves actionCMD instead of
 * being turned into a response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddProcessAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "addprocess";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        String processJson = WebUtils.getHTTPRequestParameter(request, "processJason");
        JSONObject jo = saveOrUpdateProcessEntry(processJson, currentUserID);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    private static JSONObject saveOrUpdateProcessEntry(String processJson, long currentUserId) throws Exception {
        JSONObject processJo = new JSONObject(processJson);
        ProcessEntry process = new ProcessEntry();
        process.parseJSON(processJo);

        // The check comes before the save, so a refused caller leaves nothing stored.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(process, currentUserId);

        EntryControl.getInstance().saveOrUpdateEntry(process);
        // The config is built after saveOrUpdateEntry, so it reflects whatever state the save left
        // on the entry.
        return process.createJSONConfig();
    }

}
