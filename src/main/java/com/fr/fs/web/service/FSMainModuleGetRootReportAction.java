/*
 * Lists the entries of one report folder for the current user as a JSON array. The "id" parameter
 * names the folder. An empty array is printed when the id is empty, is the literal text "null", or
 * matches no folder node. doWritePrint does the printing, flushing and closing, and a subclass can
 * override it to change the output.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleGetRootReportAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "module_getrootreports";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        long id = ServiceUtils.getCurrentUserID(req);
        String tmp = WebUtils.getHTTPRequestParameter(req, "id");
        JSONArray ja = new JSONArray();
        // The literal text "null" is treated the same as an empty id. Any other non-numeric value
        // makes Long.valueOf throw NumberFormatException before anything is written.
        if (!StringUtils.isEmpty(tmp) && !ComparatorUtils.equals("null", tmp)) {
            long folderID = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
            EntryTreeFolderNode node = EntryControl.getInstance().getFolderNode(folderID);
            if (node != null) {
                ja = node.createAllEntryJSONArray(id, true);
            }
        }
        doWritePrint(out, req, ja);
    }

    /**
     * Prints the array, then flushes and closes the writer, so the caller must not use out after
     * this call.
     */
    protected void doWritePrint(PrintWriter out, HttpServletRequest req, JSONArray ja) {
        out.print(ja);
        out.flush();
        out.close();
    }

}
