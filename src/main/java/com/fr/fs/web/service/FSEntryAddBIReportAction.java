package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles "addbireport". It saves a BIReportEntry (a BI report in the entry tree) from the
 * "biReportJason" parameter and writes its JSON config, or FSPrivilegeConstants.NOPRISTR when the
 * entry privilege check refuses. BI entries live in the BI plate, which is there only with the FS_BI
 * licence.
 */
public class FSEntryAddBIReportAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "addbireport";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The licence is checked before the login. Without FS_BI every caller gets
        // RegistEditionException, whatever their privileges.
        if (!VT4FR.FS_BI.support()) {
            throw new RegistEditionException(VT4FR.FS_BI);
        }
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        String biJson = WebUtils.getHTTPRequestParameter(request, "biReportJason");
        String jo;
        try {
            // Only NoPrivilegeException becomes NOPRISTR. Bad JSON or a failed save propagates as
            // an exception after the writer is already open.
            jo = saveOrUpdateBIReportEntry(biJson, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            jo = FSPrivilegeConstants.NOPRISTR;
        }
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    private static JSONObject saveOrUpdateBIReportEntry(String biJson, long currentUserId) throws Exception {
        BIReportEntry entry = new BIReportEntry();
        entry.parseJSON(new JSONObject(biJson));
        // The check runs after parsing and before the save, so a refused BI entry is never stored.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(entry, currentUserId);
        EntryControl.getInstance().saveOrUpdateEntry(entry);
        return entry.createJSONConfig();
    }
}
