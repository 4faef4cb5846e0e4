/*
 * Answers sc_get_loginfo with one JSON object holding whether errors are recorded, the server log
 * level name, and the error log rows. The startTime and endTime parameters go into a parameter
 * namespace as START_TIME and END_TIME. That namespace is pushed onto a calculator, and
 * ErrorLogDetailTableData builds its data model from the calculator. Each row becomes an object
 * with the report name, a shortened time, and both the full and the shortened error text.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.FRLevel;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.log.ErrorLogDetailTableData;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 错误日志管理器及错误日志详细信息获取。
 * 
 *
 */
public class ErrorLogInfoAction extends ActionNoSessionCMD {

    /**
     * Maximum number of characters of the time text that is kept; anything longer is cut to its
     * first 19 characters.
     */
    private static final int LOG_TIME_LENTH = 19;

    /**
     * Maximum number of characters of error text shown before "..." is appended in the short
     * preview.
     */
    private static final int BIG_TEXT_SPLIT_LENTH = 35;

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject listLog = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);

        listLog.put("iserrorrecord", ConfigManager.getInstance().getLogConfig().isRecordErr());
        listLog.put("loglevel", String.valueOf(FRLevel.getByLevel(ConfigManager.getInstance().getServerLogLevel())));

        Map map=new HashMap();
        String startTime =WebUtils.getHTTPRequestParameter(req,"startTime");
        String endTime =WebUtils.getHTTPRequestParameter(req,"endTime");
        map.put("START_TIME", startTime);
        map.put("END_TIME", endTime);
        ParameterMapNameSpace nameSpace= ParameterMapNameSpace.create(map);
        Calculator calculator=Calculator.createCalculator();
        // The namespace has to be pushed before createDataModel so that the table data can resolve
        // the two time parameters.
        calculator.pushNameSpace(nameSpace);

        ErrorLogDetailTableData  logBookerData = new ErrorLogDetailTableData();
        DataModel dataModel = logBookerData.createDataModel(calculator);

        JSONArray jsonArray = new JSONArray();

        int rowCount = dataModel.getRowCount();
        for (int i =0;i<rowCount;i++){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reportname",dataModel.getValueAt(i, 0));
            // String.valueOf turns a null cell into the text "null", so missing values show up
            // that way instead of failing.
            String time = String.valueOf(dataModel.getValueAt(i, 1));
            String errortime =  time.length()>LOG_TIME_LENTH ? time.substring(0, LOG_TIME_LENTH):time;
            jsonObject.put("logtime",errortime);
            String errorText = String.valueOf(dataModel.getValueAt(i, 2));
            String cutText = errorText;
            if (StringUtils.isNotEmpty(errorText)){
                // For example, a 50-character message becomes its first 35 characters plus "...",
                // while detailError keeps all 50.
                cutText = errorText.length()>BIG_TEXT_SPLIT_LENTH?errorText.substring(0, BIG_TEXT_SPLIT_LENTH)+"..." : errorText;
            }
            jsonObject.put("detailError",errorText);
            jsonObject.put("error",cutText);
            jsonArray.put(jsonObject);
        }

        listLog.put("loginfo", jsonArray);

        writer.print(listLog);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "sc_get_loginfo";
    }

}
