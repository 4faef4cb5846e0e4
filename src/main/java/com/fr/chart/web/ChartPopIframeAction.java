/*
 * Answers the "pop_chart" command that ChartHyperPoplink's script sends. It fetches the stored
 * link by ID from ChartWebSource, builds a formula calculator from report, session and request
 * parameters, and asks the link's chart collection for a painter sized to the link's width and
 * height. The reply is JSON holding the dialog title, an empty div, the chart widget configuration
 * and the dialog size. An expired session, a stored value that is not a pop-up link, or a null
 * painter ends the request early.
 */
package com.fr.chart.web;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.data.TableDataSource;
import com.fr.js.ChartHyperlink;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 弹出框返回得到的内容
 */
public class ChartPopIframeAction implements ActionCMD {
    /**
     * Added to the chart height to give the dialog height in the reply.
     */
    private static final int DAILOGHEIGHT = 30;

    /**
     * 获取ActionCMD的命令
     *
     * @return cmd
     */
    public String getCMD() {
        return "pop_chart";
    }

    /**
     * 执行命令
     *
     * @param req   请求
     * @param res   响应
     * @param idStr 应该只传参数，其他的信息都从session中拿参数
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String idStr) throws Exception {
        SessionIDInfor id = SessionDealWith.getSessionIDInfor(idStr);
        if (id == null) {
            // An expired or unknown session is reported through the error handler, and nothing
            // else is written.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + idStr + "\" time out.");
            return;
        }

        ChartHyperlink item = getChartHyperlinkFromRepoWithHttpRequest(req, id);
        // This check also covers a failed lookup, because null is not an instance of any class.
        if (!(item instanceof ChartHyperPoplink)) {
            return;
        }
        ChartHyperPoplink hpl = ((ChartHyperPoplink) item);
        Repository repo = new RepositoryDeal(req, id, 96);
        int iframeWidth = hpl.getWidth();
        int iframHeight = hpl.getHeight();
        //把tabledatasource放进去
        Calculator formal = this.createCalculatorFormRepo(req, res, id, repo);

        // The calculator, holding the merged parameters and the session's TableDataSource, goes to
        // the chart collection together with the link's size; a null painter ends the request
        // without a reply.
        BaseChartPainter cp = hpl.getChartCollection().createChartPainterJustTableDataAndDealFormual(formal, iframeWidth, iframHeight);
        if (cp == null) {
            return;
        }
        JSONObject jo = new JSONObject();
        jo.put("title", hpl.getChartDigTitle());
        jo.put("iframe", new Tag("div").toHtml());
        // The widget configuration uses the same width and height as the painter.
        jo.put("widget", cp.createJSONConfig(repo, iframeWidth, iframHeight));

        jo.put("width", iframeWidth);
        // For a link height of 300 the reply reports 330.
        jo.put("height", iframHeight + DAILOGHEIGHT);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(jo);
        pw.flush();
        pw.close();   //关闭
    }


    /**
     * 在HttpServletRequest中的断言中拿到Chart的item
     *
     * @param req HttpServletRequest，请求
     * @param id  SessionIDInfor，session基本信息
     * @return 图表联动的链接
     */
    protected ChartHyperlink getChartHyperlinkFromRepoWithHttpRequest(HttpServletRequest req, SessionIDInfor id) {
        // The ID is the source ID that ChartHyperPoplink.actionJS stored: "ChartHyperlink__"
        // followed by its UUID text.
        String chartID = WebUtils.getHTTPRequestParameter(req, "ChartHyperlink_ID");
        Object v = ChartWebSource.getChartSource(id.getSessionID(), chartID);
        // Anything other than a Map, including nothing stored for this session and ID, yields
        // null.
        if (v instanceof Map) {
            return (ChartHyperlink) ((Map) v).get("ChartHyperlink_Value");
        }
        return null;
    }

    /**
     * 从各个地方的参数创建计算公式
     *
     * @param req  请求
     * @param res  响应
     * @param id   session
     * @param repo 公式的repository
     * @return 创建计算公式
     */
    protected Calculator createCalculatorFormRepo(HttpServletRequest req, HttpServletResponse res, SessionIDInfor id, Repository repo) {
        // Later putAll calls overwrite earlier ones for equal keys, so request parameters win over
        // session execute parameters, which win over report parameters: a key "a" set to 1 in the
        // report and 2 in the request ends up as 2.
        Map reqValue = repo.getReportParameterMap();
        reqValue.putAll(id.getParameterMap4Execute());
        reqValue.putAll(WebUtils.parameters4SessionIDInfor(req));

        Calculator c = id.createSessionCalculator(req, res);
        c.pushNameSpace(this.createNameSpaceFromParaMeterMap(reqValue));
        // Registered as an attribute keyed by the TableDataSource class.
        c.setAttribute(TableDataSource.class, id.getTableDataSource());
        return c;
    }


    /**
     * 把参数Map创建NameSpace
     *
     * @param ps ParameterMap
     * @return NameSpace
     */
    private NameSpace createNameSpaceFromParaMeterMap(Map ps) {
        Iterator iter = ps.entrySet().iterator();
        List list = new ArrayList();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Each key becomes the parameter name via objectToString and the value is kept as it
            // is; an empty map yields a namespace with no parameters.
            list.add(new Parameter(Utils.objectToString(entry.getKey()), entry.getValue()));
        }
        return ParameterMapNameSpace.create((ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]));
    }

}
