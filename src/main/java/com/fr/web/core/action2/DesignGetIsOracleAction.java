/*
 * Reads a database connection description as XML from the request body and asks the current
 * environment whether it is an Oracle connection. It writes that boolean back as XML and then
 * closes the response stream.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignGetIsOracleAction implements UserActionCMD2 {
    public String getCMD() {
        return "design_get_isOracle";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                               ActionContext context, Object userObject) throws Exception {
        Connection con = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
        boolean oracle = FRContext.getCurrentEnv().isOracle(con);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLBoolean(oracle, out);
        out.flush();
        out.close();
    }
}
