/*
 * Answers form widget data requests for a session. It finds the session's Form and builds a
 * Calculator from the request parameters and the session's table data. It then returns either
 * widget data through FormConfig or, for a chart widget, the chart's JSON configuration at the
 * requested size; the widget name parameter is checked before the chart name.
 */
package com.fr.web.core.action2;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.main.FormConfig;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据JSON参数，找个Form中有源数据的控件，返回控件的配置
 */
public class FormSourceCMD implements ActionCMD{
    // 默认宽度
    private static final int DEFAULT_WIDTH = 100;
    // 默认高度
    private static final int DEFAULT_HEIGHT = 100;

    /**
     * 命令
     * @return 命令
     */
    public String getCMD(){
        return "form_getsource";
    }

    /**
     * Returns null for any session info that is not a WidgetSessionIDInfor, so the form lookups
     * below need a widget session.
     */
    private Form getForm2(SessionIDInfor sii){
        if(sii instanceof WidgetSessionIDInfor){
            return (Form)((WidgetSessionIDInfor)sii).getForm();
        }
        return null;
    }

    /**
     * action处理地方
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
        PrintWriter writer = WebUtils.createPrintWriter(res);
        SessionIDInfor si = SessionDealWith.getSessionIDInfor(sessionID);
        Form form = getForm2(si);
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
        c.setAttribute(TableDataSource.class, si.getTableDataSource());
        // Boolean.valueOf is true only for "true" in any case, so a missing or other value means
        // the widget name is read as JSON.
        boolean isContent = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "__isContent__"));
        String widgetName = WebUtils.getHTTPRequestParameter(req, "__widgetname__");
        // With __isContent__ true, the parameter is a single widget name; otherwise it is the text
        // of a JSON array passed with the whole form to FormConfig.
        if(StringUtils.isNotEmpty(widgetName)){
            writer.print(isContent ?
                    FormConfig.getInstance().dealWithWidgetData(form.getWidgetByName(widgetName), c)
                    :FormConfig.getInstance().dealWithWidgetData(form, new JSONArray(widgetName), c));
            writer.flush();
            writer.close();
            return;
        } 

        String chartName = WebUtils.getHTTPRequestParameter(req, "__chartsourcename__");
        if(StringUtils.isNotEmpty(chartName)) {
            Widget w = form.getWidgetByName(chartName);
            if(w instanceof BaseChartEditor) {
                // Any failure reading __chartsize__ keeps whichever sizes are still unset at 100.
                // For example, a valid width with no height gives that width by 100.
                int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
                try{
                    JSONObject json = new JSONObject(WebUtils.getHTTPRequestParameter(req, "__chartsize__"));
                    width = json.getInt("width");
                    height = json.getInt("height");
                }catch(Exception e){}
                RepositoryDeal rd = new RepositoryDeal(req, si, 96);
                writer.print(((BaseChartEditor)w).createJSONConfig2Show(width, height, rd, c));
                writer.flush();
                writer.close();
            }
            // When neither name is given, or the named widget is not a chart editor, nothing is
            // printed.
            return;
        }
    }
}
