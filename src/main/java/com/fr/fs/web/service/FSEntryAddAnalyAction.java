package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles "addanaly". It saves an AnalysisEntry from the "analyJason" parameter and writes its JSON
 * config, or FSPrivilegeConstants.NOPRISTR when the entry privilege check refuses.
 */
public class FSEntryAddAnalyAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "addanaly";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        // A missing module privilege throws. A refusal from the per-entry check below instead
        // answers NOPRISTR.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        String analyJson = WebUtils.getHTTPRequestParameter(request, "analyJason");
        String jo;
        try {
            // Only NoPrivilegeException becomes NOPRISTR. Bad JSON or a failed save propagates as
            // an exception after the writer is already open.
            jo = saveOrUpdateAnalysisEntry(analyJson, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            jo = FSPrivilegeConstants.NOPRISTR;
        }
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    private static JSONObject saveOrUpdateAnalysisEntry(String analyJson, long currentUserId) throws Exception {
        AnalysisEntry analysis = new AnalysisEntry();
        analysis.parseJSON(new JSONObject(analyJson));
        // The check runs after parsing and before the save, so a refused entry is never stored.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(analysis, currentUserId);
        EntryControl.getInstance().saveOrUpdateEntry(analysis);
        return analysis.createJSONConfig();
    }
}
