package com.fr.web.core.action2;

import com.fr.web.core.IdGenerator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The tree of folders and .cpt templates under reportlets/ as JSON tree nodes
 * (FileTreeService.buildFileTree), for tree widgets; utils_reportlets gives the plain form.
 */
public class ReportActionCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "utils_reportlet_tree";
    }

    /**
     * The tree is built again on every call with a new IdGenerator; nothing is cached here.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(FileTreeService.buildFileTree("reportlets", new IdGenerator()).toString());
        writer.flush();
        writer.close();
    }
}
