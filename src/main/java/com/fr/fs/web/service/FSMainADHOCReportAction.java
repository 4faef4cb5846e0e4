/*
 * Serves one ad hoc report chosen by the "id" request parameter to the current user. The super
 * manager looks the node up among system ad hoc reports, while other users look it up through the
 * report DAO and only get nodes they own. A ".cpr" node is rendered as a reportlet from the user's
 * ad hoc directory. An ".ads" node has its design file read and passed to the analysis panel
 * initializer.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCDesignSetting;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.adhoc.output.ADHOCFileRepository;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.FSOutputReportlet;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainADHOCReportAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String idText = WebUtils.getHTTPRequestParameter(req, "id");
        long userId = ServiceUtils.getCurrentUserID(req);

        ADHOCReportNode reportNode;
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            // Long.parseLong throws NumberFormatException when "id" is missing or not numeric, so
            // such requests fail before any lookup.
            reportNode = SystemManagerFavoriteAndADHOC.getInstance().findSysADHOCReportNodeById(Long.parseLong(idText));
        } else {
            reportNode = FSConfig.getInstance().getControl().getADHOCReportDAO().findByID(Long.parseLong(idText));
            // A node owned by another user is treated as not found, so the caller gets the same
            // exception as for a missing report.
            if (reportNode != null && reportNode.getUserId() != userId) {
                reportNode = null;
            }
        }
        dealWithEntryResourceRequest(req, res, userId, reportNode);
    }

    private void dealWithEntryResourceRequest(HttpServletRequest req, HttpServletResponse res, long userId, ADHOCReportNode reportNode) throws Exception {
        // A negative user id ends the request with nothing written, unless it equals the super
        // manager id.
        if ((userId < 0 && userId != UserControl.getInstance().getSuperManagerID())) {
            return;
        }
        if (reportNode == null) {
            throw new Exception("can't find the report! might be delete or move!");
        }

        if (reportNode.getPath().endsWith(".cpr")) {
            File userDir = ADHOCFileRepository.getInstance().getADHOCDirFile(userId + "");
            // The stored path is appended with no separator added, e.g. directory /d/7 and path
            // /r.cpr give /d/7/r.cpr. A path ending in neither extension writes nothing.
            String path = userDir.getAbsolutePath() + reportNode.getPath();
            FSOutputReportlet fsOutputReportlet = new FSOutputReportlet(path, reportNode.getReportName());
            ReportletDealWith.dealWithReportlet(req, res, fsOutputReportlet, false);
        } else if (reportNode.getPath().endsWith(".ads")) {
            File designFile = new File(CodeUtils.decodeText(reportNode.getPath()));
            //找不到时按文件名到用户目录下查找
            if (!designFile.exists()) {
                // Keeps the name without its extension, e.g. "/old/sales.ads" gives "sales", which
                // is then looked up as sales.ads in the user's directory.
                String fileName = designFile.getName().substring(0, (designFile.getName().lastIndexOf(".")));
                designFile = getFileWithRelativePath(String.valueOf(userId), ".ads", fileName);
                if (!designFile.exists()) {
                    throw new Exception("can't find file:" + reportNode.getPath() + "! might be delete or move!");
                }
            }
            ADHOCDesignSetting designSetting = (ADHOCDesignSetting) BaseXMLUtils.readXMLFile(BaseUtils.readResource(designFile.getAbsolutePath()), new ADHOCDesignSetting());
            Map<String, Object> params = new HashMap<String, Object>();
            JSONObject popConfig = designSetting.getReportSetting();
            params.put("popConfig", popConfig);
            ADHOCInitAnalysisPanelAction.initAnalysisPanel(popConfig.getString("viewname"), "", false, params, res);
        }
    }

    /**
     * Creates the user's ad hoc directory if it is missing, but returns the file whether or not it
     * exists, so callers must check.
     */
    private static File getFileWithRelativePath(String userId, String configFileExtraName, String fileName) {
        File userDir = ADHOCFileRepository.getInstance().getADHOCDirFile(userId);
        if (!userDir.exists()) {
            StableUtils.mkdirs(userDir);
        }
        File f = new File(userDir, fileName + configFileExtraName);
        return f;
    }


    @Override
    public String getCMD() {
        return "adhoc_report";
    }
}
