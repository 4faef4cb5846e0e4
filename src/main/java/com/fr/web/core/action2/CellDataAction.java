package com.fr.web.core.action2;

import com.fr.base.Formula;
import com.fr.json.JSONObject;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The value of a cell (cell, e.g. "C4"; sheet reportIndex, the first by default) of the task's
 * report being written (sessionID), as calculated: {"value"}.
 */
public class CellDataAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "cell_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // The cell is parsed before the session check; validate below catches a missing or invalid
        // cell.
        ColumnRow cell = ColumnRow.valueOf(WebUtils.getHTTPRequestParameter(req, "cell"));
        JSONObject jo = new JSONObject();
        // Errors go into the JSON answer rather than to the error handler, so the caller always
        // gets JSON.
        if (infor == null) {
            jo.put("error", "SessionID: \"" + sessionID + "\" time out.");
        } else if (!ColumnRow.validate(cell)) {
            jo.put("error", "no cell");
        } else {
            // A missing reportIndex falls back to sheet 0.
            int reportIndex = ProcessUtils.getIntFromStr(WebUtils.getHTTPRequestParameter(req, "reportIndex"), 0);
            // The report must be an ElementCase; any other kind throws ClassCastException.
            ElementCase sheet = (ElementCase) infor.getReport2Show(reportIndex);
            Object value = sheet.getCellValue(cell.getColumn(), cell.getRow());
            // a formula cell gives its result
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            jo.put("value", WebUtils.object2JSONable(value));
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
