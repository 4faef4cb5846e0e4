package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The default submit, when op excel_submit comes without a cmd: the uploaded Excel file of task id goes through
 * es_preload, es_upload, es_verify and es_submit in one request. Answers the first step that fails, the verify
 * result (with the processid, for es_download) when values break a verifier, else the submit's answer.
 */
public class ExcelSubmitNoSessionCmd01 extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject answer = step(new ExcelPreloadAction(), req, res, null);
        // Only a processid from es_preload lets the later steps run; otherwise preload's answer is
        // sent as it is.
        String processID = answer.optString("processid", null);
        if (processID != null) {
            answer = step(new ExcelUploadAction(), req, res, processID);
            // A failed upload stops here, and its answer with the error is sent.
            if (!answer.has("error")) {
                answer = step(new ExcelVerifyAction(), req, res, processID);
                // Success is read from the task status, not from the verify answer. Any other
                // status sends the verify result with the processid for es_download.
                WorkBookSession session = ReportProcessManager.getTask(processID);
                if (session != null && session.getStatus() == WorkBookSession.Status.VARIFY_SUCCESS) {
                    answer = step(new ProcessSubmitAction(), req, res, processID);
                } else {
                    answer.put("processid", processID);
                }
            }
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        answer.write(out);
        out.flush();
        out.close();
    }

    /**
     * Runs one command of the process with that processid, and reads its JSON answer.
     */
    private static JSONObject step(ActionNoSessionCMD cmd, HttpServletRequest req, HttpServletResponse res,
                                   final String processID) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only getParameter is overridden, so getParameterMap and getParameterValues still give
        // the request's own processid.
        HttpServletRequest in = processID == null ? req : new HttpServletRequestWrapper(req) {
            public String getParameter(String name) {
                return "processid".equals(name) ? processID : super.getParameter(name);
            }
        };
        // Each step's output is buffered, so only the final answer reaches the client. Only
        // getOutputStream is captured; a step writing through getWriter would write straight to
        // the client.
        cmd.actionCMD(in, new HttpServletResponseWrapper(res) {
            public ServletOutputStream getOutputStream() {
                return new ServletOutputStream() {
                    public void write(int b) {
                        bytes.write(b);
                    }

                    public boolean isReady() {
                        return true;
                    }

                    public void setWriteListener(WriteListener listener) {
                    }
                };
            }
        });
        // The buffered bytes are decoded with the server charset. A step whose answer is not a
        // JSON object throws here.
        return new JSONObject(bytes.toString(ConfigManager.getInstance().getServerCharset()));
    }

    @Override
    public String getCMD() {
        return "es_default";
    }
}
