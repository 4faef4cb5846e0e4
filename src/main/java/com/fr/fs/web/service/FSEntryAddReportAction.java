/*
 * Handles the "addreport" command. After the module check, it reads "reportJason" and checks the
 * "path" field's extension. When the extension is accepted, it builds a ReportletEntry, runs the
 * shared entry check, saves the entry and prints its config. When the entry check refuses, the
 * response is FSPrivilegeConstants.NOPRISTR instead of the "-1" that the folder actions print.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddReportAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "addreport";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        String reportJson = WebUtils.getHTTPRequestParameter(request, "reportJason");
        String jo;
        try {
            jo = saveOrUpdateReport(reportJson, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            // Only the entry-level refusal is mapped to this string; other exceptions propagate.
            jo = FSPrivilegeConstants.NOPRISTR;
        }
        doWritePrint(writer, request, jo);
        writer.flush();
        writer.close();
    }

    /**
     * The result string is written through this separate hook so a subclass can change it; the
     * default prints it unchanged.
     */
    protected void doWritePrint(PrintWriter writer,
                                HttpServletRequest request, String jo) {
        writer.print(jo);
    }

    private JSONObject saveOrUpdateReport(String reportJson, long currentUserId) throws Exception {
        JSONObject reportJo = new JSONObject(reportJson);
        // 选择真实模板文件
        String path = reportJo.getString("path");
        // lastIndexOf finds the final dot, so "a/b.v1.cpt" yields ".cpt", and a path without a dot
        // gives -1 and skips the block.
        int index = path.lastIndexOf(".");
        if (index >= 0
                && isFRFile(path.substring(index))) {

            ReportletEntry report = new ReportletEntry();
            report.parseJSON(reportJo);

            // The check runs before the save, so a refused report is never stored.
            FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(report, currentUserId);

            EntryControl.getInstance().saveOrUpdateEntry(report);
            return report.createJSONConfig();

        }

        // Any other extension, such as ".xls", saves nothing and returns null to actionCMD.
        return null;
    }


    /**
     * Compares the whole suffix, including the leading dot, against the three accepted template
     * extensions.
     */
    private boolean isFRFile(String str) {
        return ComparatorUtils.equals(str, ".cpt") || ComparatorUtils.equals(str, ".frm") || ComparatorUtils.equals(str, ".form");
    }
}
