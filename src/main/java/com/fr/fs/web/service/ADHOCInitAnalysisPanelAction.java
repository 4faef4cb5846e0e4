package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.net.URLEncoder;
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
        // The text "null" rather than a missing value, so the template always gets a popConfig.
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
        // A copy, so the caller's map is left unchanged.
        Map<String, Object> map = new HashMap<String, Object>(attributes);
        map.put("tableDataName", tableDataName == null ? "" : tableDataName);
        map.put("reportName", reportName == null ? "" : reportName);
        map.put("isEdit", Boolean.valueOf(isEdit));
        // A null popConfig from the caller also becomes the text "null".
        if (map.get("popConfig") == null) {
            map.put("popConfig", "null");
        }
        Object popConfig = map.get("popConfig");
        // Only a JSONObject selects a report page; the text "null" or any other value leads to the
        // data setting page.
        map.put("reportURL", reportURL(tableDataName, popConfig instanceof JSONObject ? (JSONObject) popConfig : null));
        res.setHeader("Pragma", "No-cache");
        // No caching, so every opening fetches the page afresh.
        res.setHeader("Cache-Control", "no-cache, no-store");
        WebUtils.writeOutTemplate(PANEL_TEMPLATE, res, map);
    }

    /**
     * The page the panel shows: the report of the settings ("report", the config of a simple or
     * crossed report; "detail", of a detail report), or without them the data setting page on the
     * data set.
     */
    static String reportURL(String tableDataName, JSONObject popConfig) throws Exception {
        // "report" is checked first; when both keys are present, "detail" is not used.
        if (popConfig != null && popConfig.has("report")) {
            return "?reportlet=adhocreport&adhocconfig=" + encode(popConfig.getJSONObject("report").toString());
        }
        if (popConfig != null && popConfig.has("detail")) {
            return "?reportlet=adhocreport&type=detail&detailconfig=" + encode(popConfig.getJSONObject("detail").toString());
        }
        // The data set name is only URL-encoded, without the cjkEncode step the configs get.
        return "?op=fr_adhoc&cmd=data_ac_set&needTitle=false&tableDataName=" + URLEncoder.encode(tableDataName == null ? "" : tableDataName, "UTF-8");
    }

    // the config as the reportlet reads it (cjkDecode)
    private static String encode(String text) throws Exception {
        // The order matters: cjkEncode first, then URL encoding.
        return URLEncoder.encode(CodeUtils.cjkEncode(text), "UTF-8");
    }
}
