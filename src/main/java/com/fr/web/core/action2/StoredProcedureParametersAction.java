/*
 * Handles "design_get_sp_parameters": asks the current env for the declared parameters of the
 * stored procedure named by __name__, on the connection named by connectionName and with
 * __default_value__, and writes them to the response as XML.
 */
package com.fr.web.core.action2;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户定制存储过程的时候从后台取存储过程参数的接口
 */
public class StoredProcedureParametersAction implements UserActionCMD2 {
    @Override
    public String getCMD() {
        return "design_get_sp_parameters";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object lockObject) throws Exception {
        req.getInputStream();
        Env env = FRContext.getCurrentEnv();
        String name = WebUtils.getHTTPRequestParameter(req, "__name__");
        String def = WebUtils.getHTTPRequestParameter(req, "__default_value__");
        StoreProcedureParameter[] sps = env.getStoreProcedureDeclarationParameters(WebUtils.getHTTPRequestParameter(req, "connectionName"), name, def);
        OutputStream out = res.getOutputStream();
        // The output stream is flushed and closed right after writing, so nothing more can follow
        // in this response.
        DavXMLUtils.writeXMLFileParameters(sps, out);
        out.flush();
        out.close();
    }
}
