/*
 * Handles the write_verify command. It recalculates one report, or every report when no
 * reportIndex is given, runs the verifiers and writes a JSON array to the response. The array
 * holds one object per failing verifier, with its message, cells, optional page numbers and report
 * index. A final object under fr_verifyinfo sums up success and the collected failure messages.
 * When an invalid verifier is found during the flag scan, the summary reports a missing class path
 * and no verifier is run.
 */
package com.fr.web.core.action2;

import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;
import com.fr.write.ReportWriteAttrProvider;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报时点击校验按钮的时后处理
 *
 */
public class WriteVerifyAction implements ActionCMD {


    public String getCMD() {
        return "write_verify";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // An expired or unknown session is reported through the error handler, and no JSON is
        // written.
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        //cutPage为v时需计算单元格所在页
        boolean cutPage = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "cutPage"), "v");
        String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");

        JSONArray ja = new JSONArray();
        // Without reportIndex every report is checked; a non-numeric index makes parseInt throw.
        if (reportIndex != null) {
            verifyReport(req, cutPage, infor, Integer.parseInt(reportIndex), ja);
        } else {
            verifyAllReports(req, cutPage, infor, ja);
        }
        // The whole array is written once all checks are done, and then the writer is flushed and
        // closed.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ja.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Scans the reports in order to set the two flags. The scan stops at the first report without
     * verifiers, and any report with an invalid verifier before that point sets the class-path
     * flag. Example: reports A with an invalid verifier, B with no verifiers, then C, give both
     * flags true, and C is never scanned.
     */
    public static void verifyAllReports(HttpServletRequest req, boolean cutPage, ReportSessionIDInfor infor, JSONArray ja) throws Exception {
        boolean notSetVerifyAttribute = false;
        boolean notSetVerifyClassPath = false;
        final int reportCount = infor.getWorkBook2Show().getReportCount();
        for (int idx = 0; idx < reportCount; idx++) {
            WriteECReport report = (WriteECReport) infor.getWorkBook2Show().getResultReport(idx);
            if (hasNoVerifiers(report)) {
                notSetVerifyAttribute = true;
                break;
            }
            if (hasInvalidVerifier(report)) {
                notSetVerifyClassPath = true;
            }
        }
        // checkAll set to true with index -1 makes writeVerifyResult loop over every report
        // instead of using the index.
        writeVerifyResult(notSetVerifyAttribute, notSetVerifyClassPath, req, cutPage, infor, true, -1, ja);
    }


    public static void verifyReport(HttpServletRequest req, boolean cutPage, ReportSessionIDInfor infor, int reportIndex, JSONArray ja) throws Exception {
        ResultReport resultReport = infor.getWorkBook2Show().getResultReport(reportIndex);

        // A report that is not a WriteECReport is skipped entirely, which leaves ja without even
        // the summary object.
        if (resultReport instanceof WriteECReport) {
            WriteECReport report = (WriteECReport) resultReport;
            writeVerifyResult(hasNoVerifiers(report), hasInvalidVerifier(report), req, cutPage, infor, false, reportIndex, ja);
        }
    }

    /**
     * Objects for failing verifiers are added to ja by checkReport, and the summary object is
     * appended after them, last.
     */
    private static void writeVerifyResult(boolean notSetVerifyAttribute, boolean notSetVerifyClassPath, HttpServletRequest req, boolean cutPage, ReportSessionIDInfor infor, boolean checkAll, int reportIndex, JSONArray ja) throws Exception {
        JSONObject vja = new JSONObject();
        JSONObject vjo = new JSONObject();
        // A class-path problem cuts verification short: the summary carries an empty success value
        // and a localised message, and no report is recalculated.
        if (notSetVerifyClassPath) {
            writeNotSetVerifyClassPath(vjo);
        } else {
            boolean success = true;
            List<String> verifierMessageList = new ArrayList<String>();
            if (checkAll) {
                final int reportCount = infor.getWorkBook2Show().getReportCount();
                // Every report is checked even after a failure, so all messages are collected;
                // success ends false if any report fails.
                for (int idx = 0; idx < reportCount; idx++) {
                    if (!checkReport((WriteECReport) infor.getWorkBook2Show().getResultReport(idx), ja, req, cutPage, infor, idx, verifierMessageList)) {
                        success = false;
                    }
                }
            } else {
                success = checkReport((WriteECReport) infor.getWorkBook2Show().getResultReport(reportIndex), ja, req, cutPage, infor, reportIndex, verifierMessageList);
            }
            vjo.put("success", success);
            if (success) {
                vjo.put("info", "Verify Successfully!");
            } else {
                // On failure, info becomes the array of collected messages instead of a single
                // string.
                vjo.put("info", verifierMessageList.toArray(new String[verifierMessageList.size()]));
            }
        }

        vja.put("fr_verifyinfo", vjo);
        ja.put(vja);
    }

    private static void writeNotSetVerifyAttribute(JSONObject vjo) throws Exception {
        // Same shape as the class-path summary: an empty success value with the localised
        // missing-attribute message.
        vjo.put("success", "");
        vjo.put("info", Inter.getLocText("Not_Set_Verify_Attribute"));
    }

    private static void writeNotSetVerifyClassPath(JSONObject vjo) throws Exception {
        vjo.put("success", "");
        vjo.put("info", Inter.getLocText("Not_Set_Verify_Class_Path"));
    }

    private static boolean checkReport(WriteECReport report, JSONArray ja, HttpServletRequest req, boolean cutPage,
                                       ReportSessionIDInfor infor, int reportIndex, List<String> verifierMessageList) throws Exception {
        boolean success = true;
        // Recalculates with the session's execute parameters before the verifiers are checked.
        report.recalculate(null, infor.getParameterMap4Execute()); //重算
        WebWriteByPageReportCase webReportCase = null;
        // The page case is built only in cut-page mode, and addVerifierResult uses it only when
        // cutPage is true.
        if (cutPage) {
            //切页
            webReportCase = new WebWriteByPageReportCase(report, new ReportRepositoryDeal(req, infor, 96), 1);
        }
        Verifier[] vfs = report.checkVerifiers();

        for (int idx = 0; idx < vfs.length; idx++) {
            Verifier vf = vfs[idx];
            int vfType = vf.getType();
            // Type 0 is treated as passing; any other type marks the report as failed and adds a
            // result object.
            if (vfType != 0) {
                success = false;
                addVerifierResult(vf, ja, vfType, cutPage, verifierMessageList, reportIndex, webReportCase);
            }
        }
        return success;
    }

    private static void addVerifierResult(Verifier vf, JSONArray ja, int vfType, boolean cutPage, List<String> verifierMessageList, int reportIndex, WebWriteByPageReportCase webReportCase) throws Exception {
        String message = "";

        JSONObject vfJSONObj = new JSONObject();
        ja.put(vfJSONObj);

        // Type 1 uses the verifier's own message for both the JSON and the collected text. Type 2
        // puts a localised formula-parse error into the JSON but leaves the collected message
        // empty. Other types get no message key.
        if (vfType == 1) {
            vfJSONObj.put("message", vf.getMessage());
            message = vf.getMessage();
        } else if (vfType == 2) {
            vfJSONObj.put("message", Inter.getLocText("Verify-Formular_Parser_Error"));
        }
        if (vf.getColumnRows() != null) {
            vfJSONObj.put("columnrows", vf.getColumnRows());
            if (cutPage) {
                int[] pageIndexs = new int[vf.getColumnRows().length];
                // Each cell reference is mapped to the page that holds it in the cut-page layout,
                // in the same order as columnrows.
                for (int idx = 0; idx < vf.getColumnRows().length; idx++) {
                    pageIndexs[idx] = webReportCase.getCellPage(ColumnRow.valueOf(vf.getColumnRows()[idx]));
                }
                vfJSONObj.put("pages", pageIndexs);
            }
            String temp = "";
            // Cell references are joined with no separator before the colon; for cells A1 and B2
            // with message m, the collected text is A1B2:m.
            for (int idx = 0; idx < vf.getColumnRows().length; idx++) {
                temp += vf.getColumnRows()[idx];
            }
            message = temp + ":" + message;
        }
        vfJSONObj.put("reportIndex", reportIndex);
        verifierMessageList.add(message);
    }

    private static boolean hasNoVerifiers(WriteECReport report) {
        ReportWriteAttrProvider wa = report.getReportWriteAttr();
        // A missing write attribute counts as having no verifiers.
        return wa == null || wa.getVerifierCount() == 0;
    }

    private static boolean hasInvalidVerifier(WriteECReport report) {
        ReportWriteAttrProvider wa = report.getReportWriteAttr();
        // A missing write attribute counts as having no invalid verifier; otherwise the result is
        // true at the first verifier whose isValid is false.
        if (wa == null) {
            return false;
        }
        for (int i = 0; i < wa.getVerifierCount(); i++) {
            if (!wa.getVerifier(i).isValid()) {
                return true;
            }
        }
        return false;
    }
}
