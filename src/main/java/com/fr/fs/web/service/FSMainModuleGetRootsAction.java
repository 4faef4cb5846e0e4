/*
 * Builds the portal's top-level catalog for the current user and prints it as JSON text. The
 * static getCatalogInfo can be called without an action instance. It collects the root report
 * folders, the module roots, a favorite flag and a bi flag. doWritePrint only prints the text, and
 * actionCMD flushes and closes afterwards.
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleGetRootsAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "module_getroots";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        long id = ServiceUtils.getCurrentUserID(req);
        // If getCatalogInfo throws, nothing is printed and the writer is not closed here.
        doWritePrint(out, req, getCatalogInfo(id).toString());
        out.flush();
        out.close();
    }

    /**
     * 输出操作
     * @param out
     * @param req
     * @param str
     */
    protected void doWritePrint(PrintWriter out, HttpServletRequest req, String str) {
        // Overrides should only write the text, because flushing and closing stay in actionCMD.
        out.print(str);
    }

    public static JSONObject getCatalogInfo(long id) throws Exception {
        JSONObject jo = new JSONObject();
        // The "reports" key holds the root folders that user id may see.
        jo.put("reports", EntryControl.getInstance().getRootShowFolder(id));
        // 判断BI功能是否存在
        if (PlateFactory.containsPlate(FSConstants.PLATE.BIS)) {
            jo.put("bi", true);
        }
        // "favorite" is always true. "bi" is left out, not set to false, when the BI plate is not
        // registered.
        jo.put("favorite", true);
        jo.put("modules", ModuleControl.getInstance().getModuleRootShowInfo(id));

        return jo;
    }
}
