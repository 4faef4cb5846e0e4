/*
 * Writes back a JSON array with the createJSON output of each process definition in the definition
 * cache, in the order the cache returns them.
 */
package com.fr.process.web.services;

import com.fr.json.JSONArray;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessOBAllAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ProcessOB[] processOB = ProcessDefineCache.getInstance().getAllProcess();
        JSONArray jsonArray = new JSONArray();
        for (ProcessOB ob : processOB) {
            jsonArray.put(ob.createJSON());
        }
        ProcessServiceUtils.writeBack(res, jsonArray.toString());
    }

    public String getCMD() {
        return "all";
    }
}
