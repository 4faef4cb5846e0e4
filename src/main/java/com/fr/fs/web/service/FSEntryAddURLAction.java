/*
 * Handles the "addurl" command. After the report manager module check, it parses the "urlJason"
 * parameter into a URLEntry and runs the shared entry check from FSEntryAddFolderAction. It then
 * saves the entry and prints its JSON config. A refused entry check prints
 * FSPrivilegeConstants.NOPRISTR, while other errors leave actionCMD as exceptions.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.URLEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddURLAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "addurl";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        String urlJson = WebUtils.getHTTPRequestParameter(request, "urlJason");
        String jo;
        try {
            jo = saveOrUpdateURLEntry(urlJson, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            // Only the entry-level refusal becomes this string; the module check above still
            // throws.
            jo = FSPrivilegeConstants.NOPRISTR;
        }
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    private static JSONObject saveOrUpdateURLEntry(String fastURLJson, long currentUserId) throws Exception {
        JSONObject fastURLJo = new JSONObject(fastURLJson);

        URLEntry fastURL = new URLEntry();
        fastURL.parseJSON(fastURLJo);

        // The check runs before the save, so a refused URL entry is never stored.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(fastURL, currentUserId);

        EntryControl.getInstance().saveOrUpdateEntry(fastURL);
        // The config is built after the save, from the entry as saveOrUpdateEntry left it.
        return fastURL.createJSONConfig();
    }

}
