/*
 * Returns the column names of a data source table as one dot-separated line of UTF-8 text, as an
 * action for a logged-in user.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignColumnsAction implements UserActionCMD2 {
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext aio, Object user) throws Exception {
        String dsName = WebUtils.getHTTPRequestParameter(req, "dsName");
        String schema = WebUtils.getHTTPRequestParameter(req, "schema");

        // schema and tableName each fall back to an alternative parameter name when the primary
        // one is empty.
        if (StringUtils.isEmpty(schema)) {
            schema = WebUtils.getHTTPRequestParameter(req, "s1");
        }

        String tableName = WebUtils.getHTTPRequestParameter(req, "tableName");

        if (StringUtils.isEmpty(tableName)) {
            tableName = WebUtils.getHTTPRequestParameter(req, "selectedTableObject");
        }
        String[] columns = FRContext.getCurrentEnv().getColumns(dsName, schema, tableName);

        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        String field = "";

        // Adds a dot only between names, so columns a, b, c give a.b.c, one column gives just its
        // name, and an empty array gives an empty body.
        for (int i = 0; i < columns.length; i++) {
            field += columns[i];
            if (i != columns.length - 1) {
                field += ".";
            }
        }
        pw.print(field);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "design_columns";
    }
}
