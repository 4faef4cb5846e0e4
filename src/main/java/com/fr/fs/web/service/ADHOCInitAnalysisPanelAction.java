package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Opens the ad hoc analysis panel on a server data set: the analysis entries of the platform
 * (entry_report of type 4) and the saved ad hoc designs (adhoc_report) start it with their data set
 * and settings ("popConfig").
 */
public class ADHOCInitAnalysisPanelAction extends ActionNoSessionCMD {

    public static final String PANEL_TEMPLATE = "/com/fr/fs/web/fs_adhoc_analysis.html";

    public String getCMD() {
        return "adhoc_init_analysis";
    }

    /**
     * The panel for the data set named by the parameter "tableDataName".
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("popConfig", "null");
        initAnalysisPanel(WebUtils.getHTTPRequestParameter(req, "tableDataName"), WebUtils.getHTTPRequestParameter(req, "reportName"),
                false, attributes, res);
    }

    /**
     * Writes the analysis panel page.
     *
     * @param tableDataName the server data set analysed
     * @param reportName    the name of the saved design (empty or null for a new analysis)
     * @param isEdit        whether the saved design is opened to be changed
     * @param attributes    further template variables (popConfig: the saved settings, or "null")
     */
    public static void initAnalysisPanel(String tableDataName, String reportName, boolean isEdit,
                                         Map<String, Object> attributes, HttpServletResponse res) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>(attributes);
        map.put("tableDataName", tableDataName == null ? "" : tableDataName);
        map.put("reportName", reportName == null ? "" : reportName);
        map.put("isEdit", Boolean.valueOf(isEdit));
        if (map.get("popConfig") == null) {
            map.put("popConfig", "null");
        }
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        WebUtils.writeOutTemplate(PANEL_TEMPLATE, res, map);
    }
}
