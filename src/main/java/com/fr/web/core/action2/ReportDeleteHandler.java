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
import java.util.Iterator;
import java.util.List;

/**
 * Deletes (delete_w_data) or brings back (undelete_w_data) a written row: the request names the
 * sheet (reportIndex) and the result row (row); the answer is the cells marked and the values the
 * formulas take without (with) the row: [{"c":..,"r":..,"v":..,"del":..}].
 */
public class ReportDeleteHandler {

    /**
     * Static use only.
     */
    private ReportDeleteHandler() {
    }

    public static void handleDeleteData(ReportSessionIDInfor info, HttpServletRequest req, HttpServletResponse res,
                                        boolean delete) throws Exception {
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        // With the default of -1, a request without row changes nothing and answers [].
        int row = WebUtils.getHTTPRequestIntParameter(req, "row", -1);
        ResultReport report = info.getWorkBook2Show().getResultReport(reportIndex);
        JSONArray ja = new JSONArray();
        if (report instanceof WB && row >= 0) {
            WB sheet = (WB) report;
            // The same call marks the row (delete true) or brings it back (false).
            List marked = sheet.deleteRow(row, delete);
            for (int i = 0; i < marked.size(); i++) {
                CellElement ce = (CellElement) marked.get(i);
                ja.put(new JSONObject().put("c", ce.getColumn()).put("r", ce.getRow()).put("del", delete));
            }
            // the formulas' values after the change
            Iterator it = sheet.cellIterator();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                if (ce.getValue() instanceof Formula) {
                    ja.put(new JSONObject().put("c", ce.getColumn()).put("r", ce.getRow())
                            .put("v", WebUtils.object2JSONable(((Formula) ce.getValue()).getResult())));
                }
            }
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        ja.write(pw);
        pw.flush();
        pw.close();
    }
}
