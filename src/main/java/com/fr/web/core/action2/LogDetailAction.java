package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 一条日志记录的全部内容: 与 fg_list 同样选出的记录中的第 index 条 (从0数起); 没有就是空对象.
 */
public class LogDetailAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_detail";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The whole list is built to pick one record, so index follows the same kind and time
        // filters as fg_list.
        JSONArray records = LogListAction.listRecords(req);
        // A missing index means the first record.
        int index = WebUtils.getHTTPRequestIntParameter(req, "index", 0);
        // A negative or too-large index answers {} rather than an error.
        JSONObject record = index >= 0 && index < records.length() ? records.getJSONObject(index) : new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(record.toString());
        writer.flush();
        writer.close();
    }
}
