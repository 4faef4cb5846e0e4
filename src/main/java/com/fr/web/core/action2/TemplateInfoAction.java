package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a template offers for a task (reportlet, else the report of the task taskId): its sheets
 * ("reports") and its parameters with their default values ("parameters": [{name, value}]).
 */
public class TemplateInfoAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "template_info";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // reportlet takes precedence; taskId is read only when it is empty. Unlike report_edit,
        // the task's operator is not checked.
        String path = WebUtils.getHTTPRequestParameter(req, "reportlet");
        if (StringUtils.isEmpty(path)) {
            ProcessTaskImpl task = ProcessManager.getTask(ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "taskId")));
            path = task == null ? null : task.getReportPath();
        }
        JSONObject jo = new JSONObject();
        TemplateWorkBook book = null;
        // A template that fails to read is answered like a missing path. For example, with neither
        // parameter the answer is "no report: null".
        try {
            book = StringUtils.isEmpty(path) ? null : TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), path);
        } catch (Exception e) {
            // no such template
        }
        if (book == null) {
            jo.put("error", "no report: " + path);
        } else {
            JSONArray reports = new JSONArray();
            for (int i = 0; i < book.getReportCount(); i++) {
                reports.put(book.getReportName(i));
            }
            JSONArray parameters = new JSONArray();
            Parameter[] ps = book.getParameters();
            // A null parameter array gives "parameters": [].
            for (int i = 0; ps != null && i < ps.length; i++) {
                parameters.put(new JSONObject().put("name", ps[i].getName()).put("value", WebUtils.object2JSONable(ps[i].getValue())));
            }
            // The path is the one resolved above, so callers learn which template answered.
            jo.put("path", path);
            jo.put("reports", reports);
            jo.put("parameters", parameters);
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
