/*
 * Answers "sc_get_registerinfo" with one JSON object whose two fields come from two tables:
 * appinfo from the version information table and functionlist from the function list table. Each
 * table is evaluated with its own fresh calculator and read row by row.
 */
package com.fr.web.core.action2;

import com.fr.data.VersionInfoTableData;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.console.FunctionListTableData;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegisterInfoAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "sc_get_registerinfo";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jSONObject = new JSONObject();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        DataModel dm = new VersionInfoTableData().createDataModel(Calculator.createCalculator());
          JSONObject vision = new JSONObject();
        // Column 0 becomes the key as text and column 1 its value, so a row (k, v) adds "k": v.
        for(int i = 0, row = dm.getRowCount(); i < row; i++) {
        	vision.put(String.valueOf(dm.getValueAt(i, 0)), dm.getValueAt(i, 1));
        }
        JSONArray functionList = new JSONArray();
        DataModel dm2 = new FunctionListTableData().createDataModel(Calculator.createCalculator());
        // Each row becomes {"name": column 0, "support": column 1}, kept in table order.
        for(int i = 0, row = dm2.getRowCount(); i < row; i++) {
        	JSONObject tmp = new JSONObject();
        	tmp.put("name", dm2.getValueAt(i, 0));
        	tmp.put("support", dm2.getValueAt(i, 1));
        	functionList.put(tmp);
        }
        JSONObject tmp = new JSONObject();
        tmp.put("appinfo", vision);
        tmp.put("functionlist", functionList);

        pw.print(tmp);
        pw.flush();
        pw.close();
    }
}
