/*
 * Saves an ad hoc report for the current user and prints what the save returns, or -1 when nothing
 * can be saved. The "type" parameter picks the source of the report. With 0, the workbook of a
 * live report session is run again with that session's current settings. With 1, the report is
 * built from a design configuration string sent in the request. Both paths end at
 * ADHOCReportOutput.saveADHOCReport, and its return value becomes the response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.adhoc.ADHOCDesignReport;
import com.fr.fs.adhoc.ADHOCDesignSetting;
import com.fr.fs.adhoc.ADHOCFile;
import com.fr.fs.adhoc.ADHOCResultReport;
import com.fr.fs.adhoc.output.ADHOCReportOutput;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleAddADHOCReportAction extends ActionNoSessionCMD {
    private static String actionCmd = "module_addadhocreport";
    @Override
    public String getCMD() {
        return actionCmd;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String type = WebUtils.getHTTPRequestParameter(req,"type");
        String reportName = WebUtils.getHTTPRequestParameter(req,"reportName");

        // Integer.parseInt throws NumberFormatException when "type" is missing or not numeric, so
        // the request fails before anything is written. Any number other than 0 or 1 leaves report
        // null, and the reply is -1.
        int ty = Integer.parseInt(type);

        long id = ServiceUtils.getCurrentUserID(req);
        PrintWriter out = WebUtils.createPrintWriter(res);
        ADHOCFile report = null;
        if(ty == 0){// 即时态
            ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"));
            if (sessionIDInfor == null) {
                // An unknown or expired sessionID gets the same -1 reply as an unsupported type,
                // and the method returns early.
                out.print(-1L);
                out.flush();
                out.close();
                return;
            }
            WorkBook wb = (WorkBook)sessionIDInfor.getContextBook();
            ResultReport reportCache = sessionIDInfor.getReport2Show(0);
            // Copies the report settings of the first shown result page onto the first template
            // sheet. The run below then uses the session's current settings instead of the
            // template's.
            wb.getReport(0).setReportSettings(reportCache.getReportSettings());

            // Runs the workbook with an empty parameter map through the "page" actor. The cast
            // expects that actor to return a PageWorkBook.
            PageWorkBook pageWorkBook = (PageWorkBook)wb.execute(new HashMap(), ActorFactory.getActor("page"));
            report = new ADHOCResultReport(pageWorkBook);
        }else if(ty == 1){// 设计态
            String config = WebUtils.getHTTPRequestParameter(req,"reportConfig");
            report = new ADHOCDesignReport(new ADHOCDesignSetting(config));
        }

        if(report != null){
            out.print(ADHOCReportOutput.saveADHOCReport(report, id, reportName));
        }else{
            out.print(-1L);
        }
        out.flush();
        out.close();
    }
}
