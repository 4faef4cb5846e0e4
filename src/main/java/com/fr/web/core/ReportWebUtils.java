/*
 * Builds the template contexts that render report web pages, as maps of strings and JSON, and
 * lists template files as JSON tree nodes. context4CommonPaneTpl fills the base keys.
 * context4EditTpl adds sheet titles, parameters and background. context4PolicyPaneTpl adds panel
 * config, the loading page and toolbar config, then picks a script template by device, actor panel
 * type and toolbar flag. Toolbar managers come from the actor and can be merged with workflow
 * toolbars from the "processBridge" ProcessProvider, and paged writing adds navigation buttons to
 * a clone. Request parameters such as __showtoolbar__, __pi__ and __cutpage__ steer these choices,
 * and the only shared state is the two static file filters.
 */
package com.fr.web.core;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.file.filetree.FileNode;
import com.fr.file.filetree.FileNodeFilter;
import com.fr.file.filetree.IOFileNodeFilter;
import com.fr.form.ui.ToolBar;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.SubmitForcibly;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.Actor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.action2.LoadingPageWriter;
import com.fr.web.utils.WebUtils;
import com.fr.write.ProcessProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportWebUtils {
    /**
     * Type filters used by needToAddNode: CPTFILTER keeps nodes ending in ".cpt" and FRMFILTER
     * keeps ".frm" or ".form".
     */
    private static final FileNodeFilter CPTFILTER = new IOFileNodeFilter(new String[]{".cpt"});
    private static final FileNodeFilter FRMFILTER = new IOFileNodeFilter(new String[]{".frm",
            ".form"});

    /**
     * Every member is static, so instances are never needed.
     */
    private ReportWebUtils() {

    }

    /**
     * Passes a null actor, so the session's own actor is used, and no extra map.
     */
    public static Map context4PageTpl(HttpServletRequest req, ReportSession report) {
        return context4PolicyPaneTpl(req, report, null);
    }

    /**
     * 生成填报界面模板所需的上下文
     *
     * @param req    http request
     * @param report report
     * @return 模板上下文
     */
    public static Map context4EditTpl(HttpServletRequest req, ReportSessionIDInfor report) {
        // Each sheet becomes one {"title": name} entry, so a three-sheet book gives a
        // three-element "sheets" array; if reading the sheets fails the error is logged and
        // "sheets" is left out.
        Map map = context4CommonPaneTpl(req, report);
        ReportRepositoryDeal repo = new ReportRepositoryDeal(req, report, 96);
        try {
            int reportCount = report.getReportCount();
            JSONArray arr = new JSONArray();
            for (int i = 0; i < reportCount; i++) {
                JSONObject json = new JSONObject().put("title", report.getReportName(i));
                arr.put(json);
            }
            map.put("sheets", arr);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        try {
            // The parameter JSON depends on __pi__; a JSONException is logged and leaves "param"
            // unset while the rest of the map is still returned.
            map.put("param", LoadingPageWriter.buildParameterJson(repo, isShowParameterPanel(repo)));
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        map.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(report.getContextBook()), repo));
        return map;
    }

    /**
     * 生成各界面模板共用的基础上下文
     *
     * @param req    req
     * @param report report
     * @return 模板上下文, report为null时返回空表
     */
    public static Map context4CommonPaneTpl(HttpServletRequest req, ReportSession report) {
        // A null session gets an immutable empty map, so none of the keys below are set for it.
        if (report == null) {
            return Collections.EMPTY_MAP;
        }
        Map map = new HashMap();
        map.put("charset", ConfigManager.getInstance().getServerCharset());
        map.put("sessionID", report.getSessionID());
        map.put("reportlet_title", report.getWebTitle());
        // Paper size comes from the first sheet only and is turned into a string by concatenation,
        // so the double value keeps its decimal part.
        map.put("reportlet_paperwidth", getReportWidthPixI(report) + "");
        map.put("reportlet_paperheight", getReportHeightPixI(report) + "");
        // The CSS and JS links are computed from the map built so far, so the charset, sessionID,
        // title and paper keys must already be in it.
        map.put("csslink", report.getCssLinks(map));
        map.put("jslink", report.getJsLinks(map));
        map.put("Baidu", ChartPreStyleServerManager.getInstance().getBaiduSource());
        map.put("Google", ChartPreStyleServerManager.getInstance().getGoogleSource());
        return map;
    }

    /**
     * Converts the first sheet's paper height with toPixI(96); a book with no sheets gives 0 so
     * getReport(0) is never reached.
     */
    private static double getReportHeightPixI(ReportSession report) {
        if (report.getContextBook().getReportCount() == 0) {
            return 0;
        }
        return ReportUtils.getReportSettings(report.getContextBook().getReport(0)).getPaperSetting().getPaperSize().getHeight().toPixI(96);
    }

    /**
     * Same as the height, but for the first sheet's paper width; an empty book gives 0.
     */
    private static double getReportWidthPixI(ReportSession report) {
        if (report.getContextBook().getReportCount() == 0) {
            return 0;
        }
        return ReportUtils.getReportSettings(report.getContextBook().getReport(0)).getPaperSetting().getPaperSize().getWidth().toPixI(96);
    }

    /**
     * 生成分页预览或策略界面模板所需的上下文
     *
     * @param req    req
     * @param report report
     * @return 模板上下文
     */
    public static Map context4PolicyPaneTpl(HttpServletRequest req, ReportSession report, Actor actor) {
        return context4PolicyPaneTpl(req, report, actor, null);
    }

    /**
     * 生成策略界面模板所需的上下文
     *
     * @param req    req
     * @param report report
     * @param extra  附加的上下文内容, 可为null
     * @return 模板上下文
     */
    public static Map context4PolicyPaneTpl(HttpServletRequest req, ReportSession report, Actor actor, Map extra) {
        Map map = context4CommonPaneTpl(req, report);
        // The calculator carries the context book under Report.class and is later used to
        // serialize each toolbar manager.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(Report.class, report.getContextBook());
        // With no actor given, the session's actor is used; if that is null too, policyMap4Tpl
        // only sets __cutpage__.
        if (actor == null) {
            actor = report.getActor();
        }
        try {
            Repository base = new ReportRepositoryDeal(req, (SessionIDInfor) report, 96);
            map.putAll(policyMap4Tpl(base, actor, c, req));
            if (extra != null) {
                // Extra entries go in after the policy keys, so an extra key with the same name
                // replaces the computed value.
                map.putAll(extra);
            }
            // The script is chosen last so the template sees every key. Mobile requests are
            // checked first, then write mode, then the toolbar flag. An IOException is logged and
            // leaves "script" unset.
            if (Browser.resolve(req).isMobile()) {
                dealMobile(req, actor, base, map, report);
            } else if (actor != null && actor.panelType() == "write") {
                // write mode: the sheet with its write cells as inputs, and the submit
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_write.js", map));
            } else {
                if (isNeedToolbar(base)) {
                    map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", map));
                } else {
                    map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", map));
                }
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return map;
    }

    /**
     * Mobile app requests get a no-toolbar mobile script, made non-zooming when any sheet is
     * frozen. For a write actor with a toolbar, the first Submit or SubmitForcibly across all
     * managers supplies msubmit_fun. Other mobile browsers are handled by formMobileBrowser.
     */
    private static void dealMobile(HttpServletRequest req, Actor actor, Repository base, Map map, ReportSession session) throws IOException {
        if (WebUtils.isMobileAPPRequest(req)) {
            if (actor != null && actor.panelType() == "write" && isNeedToolbar(base)) {
                ToolBarManager[] tbm = actor.toolbarManagers(base);
                // Defaults to false so the template always sees the flag, even when no submit
                // button is found.
                map.put("has_msubmit", Boolean.FALSE);
                // 只取第一个找到的提交按钮
                managers:
                for (int i = 0; tbm != null && i < tbm.length; i++) {
                    ToolBar toolbar = tbm[i].getToolBar();
                    for (int j = 0; j < toolbar.getWidgetSize(); j++) {
                        if (toolbar.getWidget(j) instanceof Submit) {
                            Submit submit = (Submit) toolbar.getWidget(j);
                            map.put("has_msubmit", Boolean.TRUE);
                            map.put("msubmit_fun", submit.clickAction(base).getContent());
                            break managers;
                        } else if (toolbar.getWidget(j) instanceof SubmitForcibly) {
                            SubmitForcibly submit = (SubmitForcibly) toolbar.getWidget(j);
                            map.put("has_msubmit", Boolean.TRUE);
                            map.put("msubmit_fun", submit.clickAction(base).getContent());
                            break managers;
                        }
                    }
                }
            }
            if (checkFrozenState(actor, session)) {
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_without_toolbar_nozoom.js", map));
            } else {
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_without_toolbar.js", map));
            }
        } else {
            formMobileBrowser(req, actor, base, map, session);
        }
    }

    /**
     * True only for a non-null actor whose panel type is neither "page" nor "preview".
     */
    private static boolean notPageAndPriview(Actor actor) {
        return actor != null && actor.panelType() != "page" && actor.panelType() != "preview";
    }

    private static boolean isViewOrFrozen(Actor actor, ReportPageAttrProvider pageAttrProvider, ReportSettingsProvider reportSettingsProvider) {
        // Since && binds tighter than ||, this is true when a view or page actor has page
        // attributes with a freeze position, or when a write actor has settings with a
        // write-frozen position; actor must be non-null.
        return (actor.panelType() == "view" || actor.panelType() == "page") && pageAttrProvider != null
                && pageAttrProvider.getFreezeColumnRow() != null || actor.panelType() == "write"
                && reportSettingsProvider != null && reportSettingsProvider.getWriteFrozenColumnRow() != null;
    }

    /**
     * True as soon as any element-case sheet passes isViewOrFrozen; other sheet kinds are skipped,
     * and an empty book gives false.
     */
    private static boolean checkFrozenState(Actor actor, ReportSession session) {
        FineBook book = session.getContextBook();
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            if (report.isElementCaseReport()) {
                ECReport ecReport = (ECReport) report;
                if (isViewOrFrozen(actor, ecReport.getReportPageAttr(), ecReport.getReportSettings())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With several sheets: any actor other than page or preview gives true, and a page actor gives
     * true only if some element-case sheet has a freeze position. With one sheet: a
     * non-element-case sheet gives true, otherwise isViewOrFrozen decides. With no sheets the
     * result is false.
     */
    private static boolean checkNoZoomState(Actor actor, ReportSession session) {
        FineBook book = session.getContextBook();
        boolean returnValue = false;
        if (book.getReportCount() > 1) {
            if (notPageAndPriview(actor)) {
                returnValue = true;
            } else if (actor.panelType() == "page") {
                for (int i = 0; i < book.getReportCount(); i++) {
                    Report report = book.getReport(i);
                    if (report.isElementCaseReport()) {
                        ECReport ecReport = (ECReport) report;
                        ReportPageAttrProvider attr = ecReport.getReportPageAttr();
                        if (attr != null && attr.getFreezeColumnRow() != null) {
                            return true;
                        }
                    }
                }
            }
        } else if (book.getReportCount() == 1) {
            Report report = book.getReport(0);
            if (report.isElementCaseReport()) {
                ECReport ecReport = (ECReport) report;
                if (isViewOrFrozen(actor, ecReport.getReportPageAttr(), ecReport.getReportSettings())) {
                    returnValue = true;
                }
            } else {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * No-zoom cases fall back to the desktop scripts; the rest use the browser-only mobile
     * scripts. Both branches then split on the toolbar flag.
     */
    private static void formMobileBrowser(HttpServletRequest req, Actor actor, Repository base, Map map, ReportSession session) throws IOException {
        if (checkNoZoomState(actor, session)) {
            if (isNeedToolbar(base)) {
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", map));
            } else {
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", map));
            }
        } else {
            if (isNeedToolbar(base)) {
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_browseronly.js", map));
            } else {
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_browseronly_without_toolbar.js", map));
            }
        }
    }

    private static boolean isNeedToolbar(Repository base) {
        // The toolbar is shown unless __showtoolbar__ equals "false" in any case. A valid process
        // task still forces it on, so ?__showtoolbar__=FALSE hides it only outside a process.
        return !"false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(base.getHttpServletReques(), "__showtoolbar__"))
                || isReportProcess(base.getHttpServletReques());
    }

    /**
     * Every call sets __cutpage__, even without an actor. The other keys need an actor:
     * panel_config is its panel config plus "type", __pi__ is "true" or "false", loading is the
     * loading-page HTML, and toolbar_conf is added when a toolbar is needed.
     */
    public static Map policyMap4Tpl(Repository base, Actor actor, Calculator c, HttpServletRequest req) {
        Map map = new HashMap();
        SessionIDInfor s = RepositoryHelper.getSessionIDInfor(base);
        // Debug output is on whenever __isdebug__ has any value; it only changes JSON indentation.
        boolean isDebug = s.getParameterValue("__isdebug__") != null;
        map.put("__cutpage__", Utils.objectToString(s.getParameterValue("__cutpage__")));
        if (actor == null) {
            return map;
        }
        JSONObject c_conf = null;
        try {
            c_conf = actor.panelConfig(base);
            c_conf.put("type", actor.panelType());
        } catch (JSONException e) {
            // Only the message is logged here, without the stack trace.
            FRContext.getLogger().error(e.getMessage());
        }
        String panelConfigStr = null;
        try {
            // Debug mode indents the JSON by 4 spaces; if that formatting fails, the compact form
            // is used.
            panelConfigStr = isDebug ? c_conf.toString(4) : c_conf.toString();
        } catch (JSONException e) {
            panelConfigStr = c_conf.toString();
        }
        map.put("panel_config", panelConfigStr);
        map.put("__pi__", String.valueOf(isShowParameterPanel(base)));
        StringWriter sw = new StringWriter();
        try {
            // The loading page is written into an in-memory writer and stored as one string; a
            // failure is logged and leaves an empty or partial string.
            LoadingPageWriter.writeLoadingPage(base, new PrintWriter(sw), actor, isShowParameterPanel(base));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        map.put("loading", sw.getBuffer().toString());
        dealWithToolbar(base, actor, req, c, map, isDebug);
        return map;
    }

    /**
     * toolbar_conf is left out entirely when the toolbar is hidden. Otherwise each manager is
     * serialized with the calculator into one JSON array, and a null manager array gives "[]".
     */
    private static void dealWithToolbar(Repository base, Actor actor, HttpServletRequest req, Calculator c, Map map, boolean isDebug) {
        if(isNeedToolbar(base)) {
            ToolBarManager[] tbm = makeToolbarManager(base, actor, req);

            JSONArray toolbar_conf = new JSONArray();
            for (int i = 0; tbm != null && i < tbm.length; i++) {
                JSONObject text = tbm[i].toJSONConfig(base, c);
                toolbar_conf.put(text);

            }
            String toolbarConfigStr = null;
            try {
                toolbarConfigStr = isDebug ? toolbar_conf.toString(4) : toolbar_conf.toString();
            } catch (JSONException e) {
                toolbarConfigStr = toolbar_conf.toString();
            }
            map.put("toolbar_conf", toolbarConfigStr);
        }
    }

    /**
     * Starts from the actor's managers and adds workflow toolbars and stash data for a valid
     * process task. In paged write it puts a modified clone of the first manager at the front. Any
     * exception returns the actor's managers unchanged; for example, a missing
     * __allprocesstaskid__ makes parseLong throw, so no process toolbar is added.
     */
    private static ToolBarManager[] makeToolbarManager(Repository base, Actor actor, HttpServletRequest req) {
        ToolBarManager[] tbm = actor.toolbarManagers(base);
        try {
            List<ToolBarManager> managerList = new ArrayList<ToolBarManager>();
            boolean oldToolbar = isWriteByPage(req);
            boolean isProcess = isReportProcess(req);
            ProcessProvider processProvider = (ProcessProvider) StableFactory.createNewObject("processBridge");
            if (tbm != null) {
                Collections.addAll(managerList, tbm);
            }
            if (isProcess && processProvider != null) {
                long taskID = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "__processtaskid__"));
                long allTaskId = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "__allprocesstaskid__"));
                String flowName = processProvider.getTaskAuthority(taskID);
                if (tbm == null) {
                    // 没有工具栏时直接使用流程的默认工具栏
                    return new ToolBarManager[]{processProvider.createDefaultReportProcessToolbar(flowName, taskID)};
                }
                // Changes managerList in place and pushes the task's parameters into the session,
                // so it must run before the list is turned into an array.
                dealReportProcessToolbar(base, tbm, managerList, processProvider, flowName, taskID, allTaskId);
                //处理 stash 数据
                dealProcessStashData(base, taskID, processProvider);
            }

        // Only applies when the request is paged write and there is at least one manager to clone.
        if (oldToolbar &&!managerList.isEmpty()) {
            // 复制后再修改, 不影响原有的工具栏
            ToolBarManager toolBarManager = (ToolBarManager) managerList.get(0).clone();
            modifyWriteByPageToolbar(toolBarManager);
            managerList.set(0, toolBarManager);
        }
        return managerList.toArray(new ToolBarManager[managerList.size()]);
    } catch(
    Exception e
    ){
        return tbm;
    }
}

private static boolean isReportProcess(HttpServletRequest req){
        // True only when __processtaskid__ is present, the bridge exists and the provider accepts
        // this user for the task; a non-numeric id makes parseLong throw.
        ProcessProvider processProvider=(ProcessProvider)StableFactory.createNewObject("processBridge");
        String taskIdString=WebUtils.getHTTPRequestParameter(req,"__processtaskid__");
        return taskIdString!=null&&processProvider!=null&&processProvider.isValidTaskUser(req,Long.parseLong(taskIdString));
        }

/**
 * 判断是否为分页填报
 *
 * @param req
 * @return boolean
 */
private static boolean isWriteByPage(HttpServletRequest req){
        // Needs __cutpage__ equal to "v", and op either "write" or "fs_main" with cmd
        // "entry_report"; for example, op=write&__cutpage__=v gives true.
        if(WebUtils.getHTTPRequestParameter(req,"__cutpage__") == null){
        return false;
        }
        String op=WebUtils.getHTTPRequestParameter(req,"op");
        boolean reportPrintflag=ComparatorUtils.equals(op,"write")||
        (ComparatorUtils.equals(op,"fs_main")&&ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req,"cmd"),"entry_report"));
        if(reportPrintflag){
        String pagingType=WebUtils.getHTTPRequestParameter(req,"__cutpage__");
        if(ComparatorUtils.equals(Utils.objectToString(pagingType),"v")){
        return true;
        }
        }
        return false;
        }

private static void dealReportProcessToolbar(
        Repository base,
        ToolBarManager[]tbm,
        List<ToolBarManager>toolbarList,
        ProcessProvider processProvider,
        String flowName,
        long processTaskID,
        long allTaskId){
        try{
        // If the provider does not adjust the toolbars itself, the flow's default process toolbar
        // is appended after the existing ones.
        if(!processProvider.modifyToolbar(tbm,toolbarList,flowName,processTaskID)){
        toolbarList.add(processProvider.createDefaultReportProcessToolbar(flowName,processTaskID));
        }
        Map p=new HashMap();
        p.put("fr_task_id",allTaskId);
        p.put("fr_task_state",processProvider.getTaskState(processTaskID));
        p.put("fr_task_name",processProvider.getTaskName(processTaskID));
        p.put("fr_task_sender",processProvider.getTaskSender(processTaskID));
        Parameter[]ps=processProvider.getTaskParameters(processTaskID,base);
        // Task parameters are added after the fr_task_* keys, so a task parameter with one of
        // those names replaces it before the map is applied to the session.
        for(int i=0;i<ps.length;i++){
        p.put(ps[i].getName(),ps[i].getValue());
        }
        ReportSessionIDInfor rsii=(ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(base);
        rsii.apply4Parameters(p);
        }catch(Exception e){
        // An exception part-way through is logged without its stack trace, and the session
        // parameters may then not be applied.
        FRContext.getLogger().error(e.getMessage());
        }
        }

/**
 * Stores the provider's stash text as the session attribute "stash_data"; null stash data leaves
 * the session unchanged, and exceptions reach makeToolbarManager's catch.
 */
private static void dealProcessStashData(Repository repo,long processTaskID,ProcessProvider processProvider) throws Exception{
        String stashData=processProvider.getStashData(repo,processTaskID);
        if(stashData==null){
        return;
        }
        ReportSessionIDInfor sessionIDInfor=(ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo);
        sessionIDInfor.setAttribute("stash_data",stashData);
        }

/**
 * Public entry point that looks up the bridge and the flow name itself before delegating to the
 * private overload.
 */
public static void dealReportProcessToolbar(
        Repository base,
        ToolBarManager[]tbm,
        List<ToolBarManager>toolbarList,long processTaskID,long allTaskId){
        ProcessProvider processProvider=(ProcessProvider)StableFactory.createNewObject("processBridge");
        dealReportProcessToolbar(base,tbm,toolbarList,processProvider,processProvider.getTaskAuthority(processTaskID),processTaskID,allTaskId);
        }

private static void modifyWriteByPageToolbar(ToolBarManager toolBarManager){
        ToolBar toolbar=toolBarManager.getToolBar();
        // Buttons are added from Last back to First, so if each call puts its widget in front, the
        // bar begins First, Previous, PageNavi, Next, Last.
        toolbar.addWidgetAhead(new Last());
        toolbar.addWidgetAhead(new Next());
        toolbar.addWidgetAhead(new PageNavi());
        toolbar.addWidgetAhead(new Previous());
        toolbar.addWidgetAhead(new First());
        }

/**
 * The template's parameters are the defaults and the given map overrides them. For example,
 * template a=1, b=2 with {b=5} gives a=1, b=5. A null map with no template parameters gives an
 * immutable empty map, and a null template counts as having none.
 */
public static Map dealWithReportParameters(TemplateWorkBook report,Map parameters){
        CalculatorMap parameterMap;
        Parameter[]reportParameters=report==null?null:report.getParameters();
        if(parameters==null){
        if(reportParameters==null||reportParameters.length==0){
        return Collections.EMPTY_MAP;
        }
        parameterMap=CalculatorMap.create(reportParameters);
        }else{
        parameterMap=(reportParameters==null||reportParameters.length==0)?
        new CalculatorMap():
        CalculatorMap.create(reportParameters);
        parameterMap.putAll(parameters);
        }
        return parameterMap;
        }

private static boolean isShowParameterPanel(Repository base){
        // The panel is hidden only when __pi__ is exactly "false", case-sensitive unlike
        // __showtoolbar__; an absent value shows it.
        return!ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(base.getHttpServletReques(),"__pi__"),"false");
        }

public static FileNode[]filterAndSortFile(FileNode[]fileNodes,String suffix){
        List result=new ArrayList();
        // The type switches use substring matching, so "cpt,frm" shows both kinds and "cpt" shows
        // templates of that kind plus all directories.
        boolean view_cpt=suffix.indexOf("cpt")>-1;
        boolean view_frm=suffix.indexOf("frm")>-1;
        for(int i=0;i<fileNodes.length;i++){
        if(needToAddNode(view_cpt,view_frm,fileNodes,i)){
        result.add(fileNodes[i]);
        }
        }
        FileNode[]dealedFileNodes=new FileNode[result.size()];
        int i=0;
        Iterator it=result.iterator();
        while(it.hasNext()){
        dealedFileNodes[i++]=(FileNode)it.next();
        }
        // 文件夹在前, 同类按名称忽略大小写排序
        Arrays.sort(dealedFileNodes,new Comparator(){
@Override
public int compare(Object o1,Object o2){
        if(o1 instanceof FileNode&&o1 instanceof FileNode){
        FileNode d1=(FileNode)o1;
        FileNode d2=(FileNode)o2;
        // Directories sort before files, and each group is ordered by lower-cased name, so
        // "alpha.cpt" comes before "Beta.cpt".
        if(d1.isDirectory()){
        if(d2.isDirectory()){
        return d1.getName().toLowerCase().compareTo(d2.getName().toLowerCase());
        }else{
        return-1;
        }
        }else{
        if(d2.isDirectory()){
        return 1;
        }else{
        return d1.getName().toLowerCase().compareTo(d2.getName().toLowerCase());
        }
        }
        }else{
        return-1;
        }
        }
        });
        return dealedFileNodes;
        }

/**
 * 判断节点是文件夹或是需要显示的文件类型
 */
private static boolean needToAddNode(boolean view_cpt,boolean view_frm,FileNode[]fileNodes,int i){
        // Directories are always kept, whatever the filter, so the tree can be browsed into them.
        return fileNodes[i].isDirectory()
        ||(view_cpt&&CPTFILTER.accept(fileNodes[i]))
        ||(view_frm&&FRMFILTER.accept(fileNodes[i]));
        }

/**
 * 获取指定路径下的模板文件, 以树节点的json数组形式返回.
 *
 * @param path        reportlets下的路径
 * @param idGenerator 节点id生成器
 * @param fileTypes   需要返回的文件类型.
 * @return 指定路径下模板文件的json形式.
 */
public static JSONArray getAllReportletsOfCurrentEnv(String path,IdGenerator idGenerator,String fileTypes){
        // Same result as getReportletsOfCurrentEnv with a path.
        return getReportletsOfCurrentEnv(path,idGenerator,fileTypes);
        }

/**
 * A listing failure is logged and treated like an empty folder, giving an empty array.
 */
public static JSONArray getReportletsOfCurrentEnv(String path,IdGenerator idGenerator,String fileTypes){

        JSONArray reportlets=new JSONArray();
        FileNode[]fileNodes=null;
        try{
        fileNodes=FRContext.getCurrentEnv().listFile(path);
        }catch(Exception e){
        FRContext.getLogger().error(e.getMessage(),e);
        }
        if(fileNodes==null||fileNodes.length==0){
        return reportlets;
        }else{
        return getReportletsOfCurrentEnv(fileNodes,idGenerator,fileTypes);
        }
        }

public static JSONArray getReportletsOfCurrentEnv(FileNode[]fileNodes,IdGenerator idGenerator,String fileTypes){
        JSONArray reportlets=new JSONArray();
        fileNodes=filterAndSortFile(fileNodes,fileTypes);
        // The tree is built eagerly and depth-first, so the id generator numbers nodes in that
        // order across all levels.
        for(int k=0;k<fileNodes.length;k++){
        FileNode fileNode=fileNodes[k];
        String filePath=fileNode.getEnvPath();
        // 去掉开头的 "reportlets/"
        String path=filePath.substring("reportlets".length()+1);
        JSONObject temp=new JSONObject();
        // The node is added to the array before its fields are filled, so a JSONException leaves a
        // partly filled node in the result.
        reportlets.put(temp);
        try{
        temp.put("id",idGenerator.generateId());
        temp.put("text",fileNode.getName());
        temp.put("value",fileNode.getName());
        temp.put("path",path);
        temp.put("complete",true);
        temp.put("isexpand",false);
        temp.put("page",1);
        temp.put("write",1);
        temp.put("design",1);
        if(fileNode.isDirectory()){
        temp.put("hasChildren",true);
        // Recursion uses the full env path, which then goes through the same filter and sort for
        // the child level.
        temp.put("ChildNodes",getReportletsOfCurrentEnv(fileNode.getEnvPath(),idGenerator,fileTypes));
        }
        }catch(JSONException e){
        FRContext.getLogger().error(e.getMessage(),e);
        }
        }
        return reportlets;
        }


        }
