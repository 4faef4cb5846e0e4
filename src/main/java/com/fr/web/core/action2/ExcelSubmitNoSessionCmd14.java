package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.io.exporter.ExcelExporter;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Downloads the Excel file to fill in for a task: its template executed in write mode, as es_upload reads it back.
 */
public class ExcelSubmitNoSessionCmd14 extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // id must be a number. A missing or non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id")));
        // A missing task and a missing template both leave in null. The error message tells them
        // apart by whether the task was found.
        InputStream in = task == null ? null : FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");
        if (in == null) {
            PrintWriter out = WebUtils.createPrintWriter(res);
            JSONObject json = new JSONObject();
            json.put("error", task == null ? "No Task found!" : "No Report found!");
            json.write(out);
            out.flush();
            out.close();
            return;
        }
        WorkBook workBook = new WorkBook();
        workBook.readStream(in);
        // Executed with an empty parameter map, so no request value reaches the template. The
        // "write" actor is what makes the cast to WriteWorkBook hold.
        WriteWorkBook book = (WriteWorkBook) workBook.execute(
                ReportWebUtils.dealWithReportParameters(workBook, new HashMap()), ActorFactory.getActor("write"));
        res.setContentType("application/vnd.ms-excel");
        // The file is named after the task id, e.g. task 12 gives "task12.xls".
        res.setHeader("Content-Disposition", "attachment; filename=\"task" + task.getId() + ".xls\"");
        new ExcelExporter().export(res.getOutputStream(), book);
        res.getOutputStream().flush();
    }

    @Override
    public String getCMD() {
        return "es_template";
    }
}
