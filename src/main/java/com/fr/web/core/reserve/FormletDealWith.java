/*
 * Renders a form page for a form session: dealWithFormlet obtains the session ID, and when that ID
 * is registered, dealWithFormHtml fills a template map from the session's form and writes
 * form.html with caching disabled. The time spent is measured around rendering. If the log
 * configuration asks for form execution records, that time is handed to the record manager
 * together with the template map and the declared SQL.
 */
package com.fr.web.core.reserve;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.web.Weblet;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 表单的Weblet逻辑
 */
public class FormletDealWith {
    /**
     * Used negated as the Expires date, which puts it 10 ms before the epoch, so the page is
     * always already expired.
     */
    private static long TEN = 10;

    /**
     * 构造函数
     */
    private FormletDealWith() {
    }

    /**
     * 处理表单的url入口
     * @param request 请求
     * @param response 回应
     * @param basedWeblet 表单Weblet
     */
    public static void dealWithFormlet(HttpServletRequest request, HttpServletResponse response, Weblet basedWeblet) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(request, response, basedWeblet);
        // A null ID ends the request without output, and an ID that is not registered also
        // produces nothing.
        if (sessionID == null) {
            return;
        }

        if (SessionDealWith.hasSessionID(sessionID)) {
            dealWithFormHtml(request, response, sessionID);
            return;
        }
    }


    /**
     * 处理Form的页面
     * @param request 请求
     * @param response 回应
     * @param sessionID 唯一标示号
     * @throws Exception
     */
    private static void dealWithFormHtml(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        long begin = System.currentTimeMillis();//记录执行开始时间，为记录log

        //死掉的SessionID不能取出来
        FormSessionIDInfor formSessionIDInfor = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // A dead or unknown session ends the request with nothing written.
        if (formSessionIDInfor == null) {
            return;
        }

        Map map = new HashMap();

        Form form2Show = formSessionIDInfor.getForm2Show();

		// The calculator carries the form as its TableDataSource, and createJSONConfig receives it
		// together with the repository to build the page configuration.
		Calculator cal = Calculator.createCalculator();
		cal.setAttribute(TableDataSource.class, form2Show);
        //不使用缓存
        response.setHeader("Pragma","No-cache");
        response.setHeader("Cache-Control","no-cache, no-store");
        response.setDateHeader("Expires", -TEN);

        RepositoryDeal repositoryDeal = new RepositoryDeal(request, formSessionIDInfor, 96);
        map.put("charset", ConfigManager.getInstance().getServerCharset());
        map.put("formlet_title", formSessionIDInfor.getWebTitle());
        // The same map that feeds the template is later logged as the parameter string, so every
        // key added here appears in the execution record.
        map.put("config", form2Show.createJSONConfig(repositoryDeal, cal));
        map.put("Baidu", ChartPreStyleServerManager.getInstance().getBaiduSource());
        map.put("Google", ChartPreStyleServerManager.getInstance().getGoogleSource());

        WebUtils.writeOutTemplate("/com/fr/web/core/form.html", response, map);

		// The end time is taken after the page is written, so the recorded duration includes
		// template output.
		long end = System.currentTimeMillis();

        if (ConfigManager.getInstance().getLogConfig().isRecordExe4form()) {
            formExecuteLogRecord(formSessionIDInfor, begin, end, map, FRLogManager.getDeclareSQLContent());
        }
    }

    /*
     * 把运行记录交给记录管理器
     */
    private static void formExecuteLogRecord(FormSessionIDInfor formSessionIDInfor, long begin, long end, 
            Map map, String sql) {
        // The session is set before recording, and the recording is wrapped so that any Throwable,
        // errors included, becomes two warnings and never reaches the page that was already
        // written.
        FRLogManager.setSession(formSessionIDInfor);

        try {
            FRContext.getLogger().getRecordManager().recordExecuteInfo(formSessionIDInfor.getFormPath(),
                    DeclareRecordType.EXECUTE_TYPE_FORM, FRLogger.createParamString(map), end - begin, sql);
        } catch (Throwable e) {
            //在record过程异常
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }

    }
}
