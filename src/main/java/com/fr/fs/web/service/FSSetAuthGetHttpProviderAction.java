/*
 * Serves "sc_http_get": writes {"url": ...} holding the HTTP URL from FSConfig, for callers with
 * the custom-module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetHttpProviderAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long cuID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(cuID)) {
            throw new NoPrivilegeException();
        }
        JSONObject result = new JSONObject();
        String providerUrl = FSConfig.getInstance().getHttpUrl();
        PrintWriter out = WebUtils.createPrintWriter(res);
        result.put("url", providerUrl == null ? null : providerUrl);
        // The JSON is written straight to the writer instead of being built as a string first.
        result.write(out);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "sc_http_get";
    }
}
