package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A file the workflow's pages load (resource: its class path), as op=resource serves it.
 */
public class ResourceAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "resource";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // One shared writer serves every request.
        ResourceWriter.getInstance().process(req, res);
    }
}
