package com.fr.process.web.services;

import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cmd simple: the JSON of one process, named by "processname" or given by "id"; "{}" when there
 * is none.
 */
public class ProcessOBSimpleAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "processname");
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        ProcessOB process = null;
        // "processname" wins when both are given; "id" is only read when the name is empty.
        if (StringUtils.isNotEmpty(name)) {
            process = ProcessDefineCache.getInstance().getProcess(name);
        } else if (StringUtils.isNotEmpty(id)) {
            // A non-numeric id makes Long.parseLong throw NumberFormatException instead of
            // answering "{}".
            process = ProcessDefineCache.getInstance().getProcessByID(Long.parseLong(id));
        }
        // "{}" answers an unknown name, an unknown id, and a request with neither parameter.
        ProcessServiceUtils.writeBack(res, process == null ? "{}" : process.createJSON().toString());
    }

    public String getCMD() {
        return "simple";
    }
}
