package com.fr.web.core.action2;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ResultReport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.cal.WB;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.List;

/**
 * Appends an empty copy of a written row under it (append_rc_data): the request names the sheet
 * (reportIndex) and the result row (row); the answer is the new cells [{"c":..,"r":..,"v":..}]
 * (formulas by their values; the page reads the sheet again to show the moved rows).
 */
public class RcDataAppender {

    /**
     * Static use only.
     */
    private RcDataAppender() {
    }

    public static void appendData(ReportSessionIDInfor info, HttpServletRequest req, HttpServletResponse res) throws Exception {
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        // With the default of -1, a request without row appends nothing and answers [].
        int row = WebUtils.getHTTPRequestIntParameter(req, "row", -1);
        ResultReport report = info.getWorkBook2Show().getResultReport(reportIndex);
        JSONArray ja = new JSONArray();
        // Only WB sheets can append rows. Any other result report, or a negative row, answers an
        // empty array.
        if (report instanceof WB && row >= 0) {
            List added = ((WB) report).appendRow(row);
            for (int i = 0; i < added.size(); i++) {
                CellElement ce = (CellElement) added.get(i);
                Object value = ce.getValue();
                if (value instanceof Formula) {
                    // a copied formula answers its value
                    value = ((Formula) value).getResult();
                }
                // One entry for each new cell, in the order appendRow returns them.
                ja.put(new JSONObject().put("c", ce.getColumn()).put("r", ce.getRow())
                        .put("v", WebUtils.object2JSONable(value)));
            }
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        ja.write(pw);
        pw.flush();
        pw.close();
    }
}
