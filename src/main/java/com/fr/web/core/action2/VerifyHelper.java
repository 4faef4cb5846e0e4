package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * 填报校验 (在线 write_verify 和离线 write_offline_verify 共用): 校验结果加入 ja.
 */
public class VerifyHelper {

    /**
     * Static use only. Results are appended to the caller's ja, which is not cleared.
     */
    private VerifyHelper() {
    }

    public static void verifyAllReports(HttpServletRequest req, boolean cutPage, ReportSessionIDInfor infor, JSONArray ja) throws Exception {
        // Both methods hand on to WriteVerifyAction unchanged.
        WriteVerifyAction.verifyAllReports(req, cutPage, infor, ja);
    }

    public static void verifyReport(HttpServletRequest req, boolean cutPage, ReportSessionIDInfor infor, int reportIndex, JSONArray ja) throws Exception {
        WriteVerifyAction.verifyReport(req, cutPage, infor, reportIndex, ja);
    }
}
