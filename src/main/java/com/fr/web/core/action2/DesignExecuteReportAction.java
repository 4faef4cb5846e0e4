/*
 * Handles design_execute_report. It reads a workbook from the request body and executes it with
 * the JSON parameters from "pars" under the "page" actor. It then exports the result into the
 * response output stream.
 */
package com.fr.web.core.action2;

import com.fr.general.GeneralUtils;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignExecuteReportAction implements UserActionCMD2 {

    public DesignExecuteReportAction() {

    }

    /**
     * 命令名称
     *
     */
    public String getCMD() {

        return "design_execute_report";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext action, Object sl) throws Exception {

        WorkBook exec = new WorkBook();
        exec.readStream(req.getInputStream());
        String parParameter = WebUtils.getHTTPRequestParameter(req, "pars");

        // The cast assumes the page actor yields a PageWorkBook; any other result throws
        // ClassCastException.
        PageWorkBook wb = (PageWorkBook) exec.execute(GeneralUtils.jsonString2Map(parParameter), ActorFactory.getActor("page"));

        // A second cast requires the same object to be a PageRWorkBook, which supplies export.
        PageRWorkBook rwb = (PageRWorkBook) wb;

        rwb.export(res.getOutputStream());
    }
}
