/*
 * Lists the tables and procedures reachable through a database connection that the client posts as
 * XML. The list can be narrowed by the __type__ and __dbschema__ query parameters. The result is
 * streamed back as XML and the stream is closed.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignGetTablesAction implements UserActionCMD2 {

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                               ActionContext context, Object userObject) throws Exception {
        Connection con = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
        String schema = WebUtils.getHTTPRequestParameter(req, "__dbschema__");
        String type = WebUtils.getHTTPRequestParameter(req, "__type__");
        // Blank or missing type and schema parameters are passed as null, so "" or "  " means no
        // filter; note the argument order is type first, then schema.
        TableProcedure[] tables = FRContext.getCurrentEnv().getTableProcedure(con,
                StringUtils.isBlank(type) ? null : type,
                StringUtils.isBlank(schema) ? null : schema);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileSQLTable(tables, out);
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "design_get_tables";
    }
}
