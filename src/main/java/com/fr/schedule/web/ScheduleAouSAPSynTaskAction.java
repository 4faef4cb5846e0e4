/*
 * Adds or updates one sync task taken from the taskJason request parameter, which is parsed as a
 * JSON object and handed to SAPSynManager.addOrUpdateTask; nothing is written back to the
 * response.
 */
package com.fr.schedule.web;

import com.fr.json.JSONObject;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SAP 任务添加或修改
 *
 */
public class ScheduleAouSAPSynTaskAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //添加修改调度任务
        String taskJSON = WebUtils.getHTTPRequestParameter(req, "taskJason");
        // A missing or malformed parameter makes the JSONObject constructor throw before the
        // manager is called.
        JSONObject stask = new JSONObject(taskJSON);
        SAPSynManager.addOrUpdateTask(stask);//添加或修改SAP调度任务
    }

    @Override
    public String getCMD() {
        return "se_aou_st_task";
    }
}
