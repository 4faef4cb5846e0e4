/*
 * Builds an HTML table with one row for each data connection name and writes it to the response as
 * the "connections_get" command. Each row holds the connection name and a checkbox. The checkbox
 * gets a "data-tt-connection-<authority>" attribute for every authority whose datasource privilege
 * contains that connection. The header and body are sized in separate parts, so each cell carries
 * its own pixel width.
 */
package com.fr.web.core.action2;

import com.fr.file.DatasourceManager;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allow;
import com.fr.stable.html.Tag;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取数据连接数据权限
 */
public class ConnectionsGetCMD extends ActionNoSessionCMD {
    /**
     * Pixel width used by both the header cell and every row's name cell. The thead and tbody are
     * display:block, so the columns line up only because each cell repeats the same width.
     */
    private static final int CONNECTION_COL_WIDTH = 140;
    private static final int ALL_COL_WIDTH = 60;

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Tag table = new Tag("table");
        table.attr("id", "example-advanced");

        Tag head = new Tag("thead");
        head.css("display", "block");

        Tag headTr = new Tag("tr");

        Tag headTh = new Tag("th");
        headTh.sub("数据连接");
        headTh.css("width", CONNECTION_COL_WIDTH + "px");

        Tag headTh_ = new Tag("th");
        headTh_.sub("全部");
        headTh_.css("width", ALL_COL_WIDTH + "px");

        headTr.sub(headTh).sub(headTh_);
        head.sub(headTr);

        table.sub(head);

        Tag tbody = new Tag("tbody");
        // A fixed 200px height with overflow auto makes the body scroll on its own. That needs
        // display:block, which is why the column widths are set per cell.
        tbody.css("height", "200px");
        tbody.css("overflow", "auto");
        tbody.css("display", "block");

        table.sub(tbody);

        Iterator<String> it = DatasourceManager.getInstance().getConnectionNameIterator();
        // Row counter only. It is incremented before use, so the first row gets data-tt-id "1",
        // the second "2", and so on. It is not related to any Authority.
        int authorityID = 0;
        while (it.hasNext()) {
            authorityID++;

            Tag tr = new Tag("tr");
            tr.attr("data-tt-id", authorityID + "");
            tbody.sub(tr);
            // connection name
            String connectionName = it.next();
            Tag tdC = new Tag("td");
            tdC.css("width", CONNECTION_COL_WIDTH + "px");
            Tag span = new Tag("span");
            span.cls("file");
            span.sub(connectionName);
            tdC.sub(span);
            tr.sub(tdC);
            // all
            Tag input = new Tag("input");
            input.attr("type", "checkbox");
            input.attr("connection", connectionName);
            appendAuthorityAttrs(input, connectionName);

            //全部
            Tag tdA = new Tag("td");
            tdA.css("width", ALL_COL_WIDTH + "px");
            tdA.sub(input);
            tr.sub(tdA);
        }

        // The table is serialized once, after every row has been added.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.println(table.toString());
        pw.flush();
        pw.close();
    }

    /**
     * Fetches the full authority list and tests each one against this connection. For example, if
     * authority "sales" has "db1" in its DS privilege, the "db1" checkbox gets
     * data-tt-connection-sales="true". Authorities without the connection add nothing, so the
     * absence of the attribute means no privilege. The list is fetched again for every connection
     * row.
     */
    private void appendAuthorityAttrs(Tag input, String connectionName) throws Exception {
        Authority[] objs = PrivilegeManager.getInstance().getAuthenticationProvider().listAuthorities();
        for (int i = 0; i < objs.length; i++) {
            Authority obj = objs[i];
            if (Allow.getAllocation(obj.getName()).getDSPrivilege().contains(connectionName)) {
                input.attr("data-tt-connection-" + obj.getName(), "true");
            }
        }
    }

    public String getCMD() {
        return "connections_get";
    }

}
