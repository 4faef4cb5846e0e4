package com.fr.web.core.action2;

import com.fr.base.ParameterMapNameSpace;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.log.ErrorLogDetailTableData;
import com.fr.report.log.ReportOpDetailTableData;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 日志记录列表: kind=exe (报表操作, 默认) 或 err (错误), startTime/endTime 限定时间 (yyyy-MM-dd), 以JSON返回每条记录.
 */
public class LogListAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray records = listRecords(req);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(records.toString());
        writer.flush();
        writer.close();
    }

    /**
     * The records the request asks for, each an object of the log's columns.
     */
    static JSONArray listRecords(HttpServletRequest req) throws Exception {
        DataModel model = createModel(req);
        JSONArray records = new JSONArray();
        // Each row becomes an object keyed by column name. A repeated column name keeps the last
        // value.
        for (int r = 0; r < model.getRowCount(); r++) {
            JSONObject jo = new JSONObject();
            for (int c = 0; c < model.getColumnCount(); c++) {
                jo.put(model.getColumnName(c), model.getValueAt(r, c));
            }
            records.put(jo);
        }
        return records;
    }

    private static DataModel createModel(HttpServletRequest req) {
        Map map = new HashMap();
        // The time bounds go to the log table data under these names. A missing bound is put as
        // null.
        map.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "startTime"));
        map.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "endTime"));
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(map));
        // Only "err", in any case, picks the error log. Any other kind, or none, lists report
        // operations.
        if ("err".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "kind"))) {
            return new ErrorLogDetailTableData().createDataModel(calculator);
        }
        return new ReportOpDetailTableData().createDataModel(calculator);
    }
}
