/*
 * Web command "values" reports which process instance a submit reached. It reads FR_SYSTEM_ID as
 * the executor id and takes the executor from ProcessExecutorCache. On a miss it loads the
 * executor from the DAO, runs it and caches it. It then writes back JSON holding processid (the
 * definition id, when an executor exists), id and taskname.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回提交后流程实例的参数
 */
public class ProcessExecuteParaValuesAction extends ActionNoSessionCMD {


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        SessionDealWith.getSessionIDInfor(sessionID);
        JSONObject jo = new JSONObject();
        try {
            //触发新的流程执行
            String id = WebUtils.getHTTPRequestParameter(req, "FR_SYSTEM_ID");
            FRLogger.getLogger().info("提交时的processID:" + id);
            // A missing or non-numeric id makes Long.parseLong throw; that is not a JSONException,
            // so it escapes actionCMD and no JSON is written.
            ProcessExecutor pe = ProcessExecutorCache.getInstance().getProcessExecutorByID(Long.parseLong(id));
            FRLogger.getLogger().info("提交时的PE:" + pe);
            if (pe == null) {
                FRLogger.getLogger().info("PE=NULL!!!");
                pe = (ProcessExecutor) ProcessExecutor.getDaoAccess().findByID(Long.parseLong(id));
                if (pe != null) {
                    try {
                        // The executor is cached only if execute succeeds; on failure it is logged
                        // and left uncached, but pe stays non-null, so processid is still
                        // reported.
                        pe.execute();
                        ProcessExecutorCache.getInstance().addProcessExecutor(pe);
                    } catch (Exception ex) {
                        FRContext.getLogger().log(Level.WARNING, pe.getProcessname() + " initialized failed. ID : " + pe.getId());
                    }
                }
            }
            if (pe != null) {
                jo.put("processid", pe.getProcessDefine().getId());
            } else {
                FRLogger.getLogger().info("PE=NULL222222!!!");
            }
            // id and taskname are echoed from the request whether or not an executor was found.
            jo.put("id", id);
            jo.put("taskname", WebUtils.getHTTPRequestParameter(req, "taskName"));
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        }
        ProcessServiceUtils.writeBack(res, jo.toString());
    }


    /**
     * Name of the command this action answers to.
     */
    public String getCMD() {
        return "values";
    }

}
