package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查看日志: 同 fg_list 的记录 (kind, startTime, endTime), 写成一个HTML表格.
 */
public class LogViewAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_view";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray records = LogListAction.listRecords(req);
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>Log</title></head><body>");
        writer.println("<table id=\"log\" border=\"1\">");
        // With no records, only an empty table is written.
        for (int i = 0; i < records.length(); i++) {
            JSONObject jo = records.getJSONObject(i);
            // The header row comes from the first record's keys. Every record has the same column
            // names, so one header covers all rows.
            if (i == 0) {
                writer.print("<tr>");
                for (Iterator it = jo.keys(); it.hasNext(); ) {
                    // Names and values are HTML-encoded, so log text cannot break the table
                    // markup.
                    writer.print("<th>" + CodeUtils.htmlEncode(String.valueOf(it.next())) + "</th>");
                }
                writer.println("</tr>");
            }
            writer.print("<tr>");
            for (Iterator it = jo.keys(); it.hasNext(); ) {
                writer.print("<td>" + CodeUtils.htmlEncode(String.valueOf(jo.get(String.valueOf(it.next())))) + "</td>");
            }
            writer.println("</tr>");
        }
        writer.println("</table></body></html>");
        writer.flush();
        writer.close();
    }
}
