/*
 * Evaluates the formula passed in the "expression" request parameter, using the session's table
 * data source and namespace, and writes the value to the response as a JSON object under "result".
 * If evaluation throws UtilEvalError, the error is ignored and the value stays null. Other
 * exceptions propagate out of actionCMD.
 */
package com.fr.web.core.action2;

import com.fr.data.TableDataSource;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 计算请求中的公式, 以JSON返回结果
 */
public class ActionCMDOne implements ActionCMD {
    public String getCMD(){
        // Command name this action answers to.
        return "evaluate_formula";        
    }
    
    public void actionCMD(HttpServletRequest req,
            HttpServletResponse res, String sessionID) throws Exception {
        String expression = WebUtils.getHTTPRequestParameter(req, "expression");
        
        Object value = null;
        try{
            Calculator cal = Calculator.createCalculator();
            SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
            // Registers this session's table data source on the calculator, so that formulas
            // evaluate against the session's data rather than no data.
            cal.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
            // The session namespace is pushed before evaluation so that names in the formula
            // resolve against this session.
            cal.pushNameSpace(SessionIDInfor.asNameSpace(sessionID));
            // If evalValue throws UtilEvalError, value is left null and the JSON is still written
            // below.
            value = cal.evalValue(expression);
        }catch(UtilEvalError error) {
           //不处理异常
        }
     
        // The writer is closed after the write, so nothing else can be appended to this response.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        jo.put("result", value);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
