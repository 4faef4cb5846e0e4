/*
 * Holds one web report session: its template, execution parameters, the result book computed from
 * them, and the page sets derived from that book for viewing and print preview. The result book is
 * built lazily on first need under the object's monitor, and the page chains are built from it in
 * turn. clearPageSet and release drop these so they can be rebuilt or freed. Request handlers use
 * the session to find widgets and cells by a location, build calculators bound to the session's
 * report, render the title and the CSS/JS links, list printers and export a PNG image. A static
 * registry keeps page provider actions by class name and is shared by every session.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.ChartWebSource;
import com.fr.base.io.IOFile;
import com.fr.base.parameter.ParameterUI;
import com.fr.cache.AttachmentSource;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.file.CacheManager;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.io.exporter.ImageExporter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.privilege.Authentication;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.module.EngineModuleFactory;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.Printer;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.Actor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Report Session对象，将服务器返回的客户端连接sessionID同我们封装的ReportSessionIDInfor对应，
 * 更好的控制服务器端对客户端休眠与苏醒操作以及其它服务器端操作
 */
public class ReportSessionIDInfor extends WidgetSessionIDInfor implements ReportSession {
	private static final long serialVersionUID = 1321560154824930837L;
	/**
	 * Execution policy passed to template execution and used to build the viewing page chain.
	 */
	private Actor policy = null;// 维护原先的策略
    /**
     * Executed result of the template; null until getWorkBook2Show or createPageSetChain computes
     * it, and reset to null by clearPageSet.
     */
    private ResultWorkBook book2Show;
    /**
     * -1 means no execution is running and 0 means initBook2Show is in progress. Because the
     * monitor is reentrant, a nested getWorkBook2Show on the same thread during execution sees 0
     * and returns the current (null) book instead of starting a second execution.
     */
    private int EXECUTING = -1;
    /**
     * Source template; null for sessions built from a result book alone, and cleared by release.
     */
    private TemplateWorkBook workBookDefine;
    /**
     * Page chain for normal viewing, created once per result book by createPageSetChain and
     * released by clearPageSet.
     */
    private PageSetChainProvider pageSetChain = null;
    /**
     * Print-preview page set, rebuilt from the current result book and offset on each
     * checkPrintPreviewPageSet call.
     */
    private PageSetChainProvider printPageSet = null;
    /**
     * Two-element paper offset passed when the print paper settings are built; starts as zeros and
     * is replaced by setoffset.
     */
    private float[] offset = new float[2];
    private Authentication currentAuthentication;
    //判断后台打印插件是否打印完成
    private boolean isAppletPrintOver = false;
    /**
     * Shared by all sessions and keyed by the action's class name, so registering a second
     * instance of the same class replaces the first.
     */
    private static Map reportPageProviderActionMap = new HashMap();
    

    /**
     * @param workBookDefine TemplateWorkBook
     * @param webTitle       网络连接标题
     * @param policy         Actor
     */
    public ReportSessionIDInfor(String sessionIDInfor, Map parameterMap, TemplateWorkBook workBookDefine, String webTitle,
                                Actor policy) {
        // Template-based session with no result book, book path or authentication.
        this(sessionIDInfor, parameterMap, workBookDefine, null, webTitle, null, policy);
    }

    /**
     * @param workBookDefine        TemplateWorkBook
     * @param webTitle              String
     * @param bookPath              String
     * @param policy                Actor
     * @param currentAuthentication Authentication
     */
    public ReportSessionIDInfor(String sessionIDInfor, Map parameterMap, TemplateWorkBook workBookDefine, String webTitle,
                                String bookPath, Actor policy, Authentication currentAuthentication) {
        // Template-based session that also keeps an authentication, which resolveVariable returns
        // for "Current_Au".
        this(sessionIDInfor, parameterMap, workBookDefine, null, webTitle, bookPath, policy, currentAuthentication);

    }

    /**
     * @param workBookDefine TemplateWorkBook
     * @param webTitle       String
     * @param bookPath       String
     * @param policy         Actor
     */
    public ReportSessionIDInfor(String sessionIDInfor, Map parameterMap, TemplateWorkBook workBookDefine, String webTitle,
                                String bookPath, Actor policy) {
        this(sessionIDInfor, parameterMap, workBookDefine, null, webTitle, bookPath, policy);
    }

    /**
     * @param book2Show ResultWorkBook
     * @param webTitle  String
     * @param bookPath  String
     * @param policy    Actor
     */
    public ReportSessionIDInfor(String sessionIDInfor, Map parameterMap, ResultWorkBook book2Show, String webTitle, String bookPath,
                                Actor policy) {
        // Session over an already executed result book with no template; apply4Parameters then
        // only fills the parameter map, and getContextBook falls back to this book.
        this(sessionIDInfor, parameterMap, null, book2Show, webTitle, bookPath, policy);
    }

    /**
     * @param workBookDefine TemplateWorkBook
     * @param book2Show      ResultWorkBook
     * @param webTitle       String
     * @param bookPath       String
     * @param policy         Actor
     */
    private ReportSessionIDInfor(String sessionIDInfor, Map parameterMap, TemplateWorkBook workBookDefine,
                                 ResultWorkBook book2Show, String webTitle, String bookPath, Actor policy) {
        this(sessionIDInfor, parameterMap, workBookDefine, book2Show, webTitle, bookPath, policy, null);
    }

    /**
     * @param workBookDefine        TemplateWorkBook
     * @param book2Show             ResultWorkBook
     * @param webTitle              String
     * @param bookPath              String
     * @param policy                Actor
     * @param currentAuthentication Authentication
     */
    private ReportSessionIDInfor(String sessionIDInfor, Map parameterMap, TemplateWorkBook workBookDefine,
                                 ResultWorkBook book2Show, String webTitle, String bookPath, Actor policy, Authentication currentAuthentication) {
        // The session id is stored in remoteAddress. The parameter map must exist before
        // apply4Parameters, because that method adds into it with putAll.
        this.remoteAddress = sessionIDInfor;
        this.parameterMap4Execute = CalculatorMap.createEmptyMap();
        this.workBookDefine = workBookDefine;
        this.book2Show = book2Show;
        this.webTitle = webTitle;
        this.bookPath = bookPath;
        this.policy = policy;
        this.currentAuthentication = currentAuthentication;
        // Parameters are applied after workBookDefine is set so that the template receives them;
        // updateTime runs last and stamps the finished session.
        apply4Parameters(parameterMap);
        updateTime();
    }

    /**
     * @param parameterMap Map
     */
    public void apply4Parameters(Map parameterMap) {
        // parameterMap4Execute is only ever added to, never cleared, so values from earlier calls
        // stay unless overwritten by the same key. A session built from a ResultWorkBook alone
        // (null template) only keeps the parameters in the map.
        this.parameterMap4Execute.putAll(parameterMap);
        if (workBookDefine != null) {
            workBookDefine.apply4Parameters(parameterMap4Execute);
        }
    }

    /**
     * Adds the request-derived session parameters to parameterMap4Execute and overwrites any
     * entries with the same keys. Unlike apply4Parameters, it does not push them into the
     * template, so they only reach later executions that read this map.
     */
    public void applySessionIDInforParameters(HttpServletRequest httpRequest) {
        Map sessionIDInforParam4BI = WebUtils.parameters4SessionIDInfor(httpRequest);
        if (parameterMap4Execute == null) {
            parameterMap4Execute = CalculatorMap.createEmptyMap();
        }
        parameterMap4Execute.putAll(sessionIDInforParam4BI);
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * Counts sheets from the template when one exists; otherwise from the executed result book,
     * which may trigger execution.
     */
    public int getReportCount() {

        return getContextBook().getReportCount();
    }

    /**
     * Rebuilds the print-preview page set first, then returns its export traversal.
     */
    public PageSetProvider getPrintPreviewPageSet4Traversing() {
        checkPrintPreviewPageSet();
        return printPageSet.traverse4Export();
    }

    public IntList getPrintPageSetChainPageInfo() {
        synchronized (this) {
            checkPrintPreviewPageSet();
            return printPageSet.getChainPageInfo();
        }
    }

    /**
     * Releases the print-preview pages and sets the field to null; calling it again does nothing.
     */
    public void clearPrintPreviewPageSet() {
        synchronized (this) {
            if (printPageSet != null) {
                printPageSet.release();
                printPageSet = null;
            }
        }
    }

    /**
     * Runs under the monitor so only one thread executes the template. The log session is set
     * first so that records written during execution are tied to this session. The template
     * actually executed is resolved from workBookDefine, the current parameters and the policy.
     */
    private void initBook2Show() {
        synchronized (this) {
            Map map = getParameterMap4Execute();
            FRLogManager.setSession(this);
            TemplateWorkBook tw2Show = EngineModuleFactory.searchTemplateWorkBook(workBookDefine, map, policy);
            this.showDirect(tw2Show, map);
        }
    }

    /**
     * Measures execution time in milliseconds and records it with LogUtils before the result
     * replaces book2Show.
     */
    private void showDirect(TemplateWorkBook tw2Show, Map params) {
        long begin = System.currentTimeMillis();
        ResultWorkBook resultBook = tw2Show.execute(params, policy);
        LogUtils.recordExecuteInfo(this, System.currentTimeMillis() - begin);
        this.book2Show = resultBook;
    }



    public ResultWorkBook getWorkBook2Show() {
        synchronized (this) {
            // Executes only when no result exists and no execution is in progress on this session;
            // otherwise it returns whatever book2Show currently holds.
            if (book2Show == null && EXECUTING == -1) {
                EXECUTING = 0;
                // EXECUTING is set back to -1 even if initBook2Show throws, so later calls retry.
                try {
                    initBook2Show();
                } finally {
                    EXECUTING = -1;
                }
            }
            return book2Show;
        }
    }

    @Override
    public TableDataSource getTableDataSource() {
        // Exposes the template as the table data source; this is null for result-only sessions.
        synchronized (this) {
            return workBookDefine;
        }
    }

    public TemplateWorkBook getWorkBookDefine() {
        synchronized (this) {
            return workBookDefine;
        }
    }

    /**
     * Prefers the template and only falls back to the result book, which is executed on demand if
     * it is not yet available.
     */
    public FineBook getContextBook() {
        if (getWorkBookDefine() != null) {
            return getWorkBookDefine();
        } else {
            return getWorkBook2Show();
        }
    }

    /**
     * Only acts when the result is a WriteWorkBook. It picks the sheet from the calculator's
     * "sheetNum" attribute, for example "2" gives write report 2. A missing, non-String or
     * non-numeric value falls back to sheet 0. It then exposes that sheet as the DML report, and
     * the template, to the commit calculator.
     */
    public void setUpAttribute4dbCommit(Calculator c) {
        ResultWorkBook rwb = getWorkBook2Show();
        if (rwb instanceof WriteWorkBook) {
            WriteWorkBook wwb = (WriteWorkBook) rwb;
            TemplateWorkBook twb = getWorkBookDefine();
            int index;
            try {
                String sheetStr = (String) c.getAttribute("sheetNum");
                index = Integer.parseInt(sheetStr);
            } catch (Exception exp) {
                index = 0;
            }
            WriteECReport eReport = wwb.getWriteReport(index);
            c.setAttribute(DMLReport.class, eReport);
            c.setAttribute(TemplateWorkBook.class, twb);
        }
    }

    /**
     * Fallback order: the book's own web title rendered as a template against the session
     * parameters, then the global web title, then the file name from bookPath with its last
     * extension removed ("reports/sales.cpt" gives "sales", "a.b.cpt" gives "a.b"), and finally
     * the localized "Reportlet". Only the final default is stored in webTitle; the other results
     * are recomputed on every call.
     */
    public String getWebTitle() {
        if (this.webTitle == null) {
            String title = this.titleFromReportWebAttr();
            if (StringUtils.isNotBlank(title)) {
                Calculator cal = Calculator.createCalculator();
                cal.pushNameSpace(ParameterMapNameSpace.create(parameterMap4Execute));
                return TemplateUtils.renderTpl(cal, title);
            } else if (ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class) != null && StringUtils.isNotBlank(((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class)).getTitle())) {
                return ((ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class)).getTitle();
            } else {
                if (StringUtils.isNotBlank(bookPath)) {
                    String webTitle = new File(bookPath).getName();
                    int index = -1;
                    if ((index = webTitle.lastIndexOf('.')) != -1) {
                        webTitle = webTitle.substring(0, index);
                    }
                    return webTitle;
                } else {
                    this.webTitle = Inter.getLocText("Reportlet");
                }
            }
        }
        return this.webTitle;
    }

    //计算报表名 webtitle
    @SuppressWarnings("deprecation")
    private String titleFromReportWebAttr() {
        // Reads the title from the template or, without one, from the result book; this returns
        // null when the book has no web attribute.
        FineBook book = getContextBook();
        String title = null;
        if (book.getReportWebAttr() != null) {
            title = book.getReportWebAttr().getTitle();
        }
        return title;
    }

    public String getReportName(int reportIndex) {
        return getContextBook().getReportName(reportIndex);
    }

    /**
     * Renders each imported CSS path with the given parameters and emits one link tag per line. A
     * path whose rendering throws is skipped silently, and with no imports the result is an empty
     * string.
     */
    public String getCssLinks(Map parameter) {
        String[] csses = ReportUtils.getImportedCssFromWorkBook(getContextBook());
        StringBuffer link = new StringBuffer("");
        for (int i = 0; i < csses.length; i++) {
            try {
                String css = TemplateUtils.renderParameter4Tpl(csses[i], parameter);
                link.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"")
                        .append(css).append("\"></link>").append('\n');
            } catch (Exception e) {
            }
        }
        return link.toString();
    }

    /**
     * Same scheme as getCssLinks, but it emits script tags for the imported JavaScript paths.
     */
    public String getJsLinks(Map parameter) {
        String[] js = ReportUtils.getImportedJsFromWorkBook(getContextBook());
        StringBuffer link = new StringBuffer("");
        for (int i = 0; i < js.length; i++) {
            try {
                String jsP = TemplateUtils.renderParameter4Tpl(js[i], parameter);
                link.append("<script type=\"text/javascript\" src=\"");
                link.append(jsP);
                link.append("\"></script>").append('\n');
            } catch (Exception e) {
            }
        }
        return link.toString();
    }

    /**
     * Forces execution if needed, then returns the result sheet at the given index.
     */
    public ResultReport getReport2Show(int reportIndex) {
        return this.getWorkBook2Show().getResultReport(reportIndex);
    }

    public Printer getPrinter() {
        return ReportUtils.getPrinterFromWorkBook(getContextBook());
    }

    public void setAppletPrintOver(boolean isAppletPrintOver) {
        this.isAppletPrintOver = isAppletPrintOver;
    }

    public boolean isAppletPrintOver() {
        return this.isAppletPrintOver;
    }

    /**
     * Printer lookup order: the book's printer, then the global web attribute's printer. If
     * neither one yields names, or the list is empty, the system printer names are used instead.
     */
    public String[] getServerPrinterNames() {
        Printer printer = null;
        String[] printerNames = null;
        printer = getPrinter();
        ConfigManager config = ConfigManager.getInstance();
        if (printer == null) {
            ReportWebAttr rAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            if (rAttr != null) {
                printer = rAttr.getPrinter();
            }
        }
        if (printer != null) {
            printerNames = printer.getPrinters();
        }
        if (ArrayUtils.isEmpty(printerNames)) {
            printerNames = GeneralUtils.getSystemPrinterNameArray();
        }
        return printerNames;
    }

    public Actor getActor() {
        return policy;
    }

    /**
     * Builds the viewing chain once from the executed book through the policy's getPageSet; later
     * calls reuse it until clearPageSet. This requires a non-null policy.
     */
    private PageSetChainProvider createPageSetChain() {
        synchronized (this) {
            if (this.pageSetChain == null) {
                if (this.getWorkBook2Show() == null) {
                    this.initBook2Show();
                }
                this.pageSetChain = this.getActor().getPageSet(this.getWorkBook2Show());
            }
            return pageSetChain;
        }
    }

    /**
     * Drops cached images and charts, releases the viewing chain and forgets the result book.
     * EXECUTING is reset to -1 so the next access executes the template again.
     */
    public void clearPageSet() {
        synchronized (this) {
            this.clearImagesAndChartMap();
            if (this.pageSetChain != null) {
                this.pageSetChain.release();
                this.pageSetChain = null;
            }
            this.book2Show = null;
            EXECUTING = -1;
        }
    }

    /**
     * Returns -1 when the chain cannot tell its size without generating pages.
     */
    public int getPageCount() {
        synchronized (this) {
            createPageSetChain();
            return pageSetChain.isSizePredictable() ? pageSetChain.size() : -1;
        }
    }

    /**
     * Rebuilds the print-preview set, then reports its size, or -1 if the size is not predictable.
     */
    public int getPrintPageCount() {
        synchronized (this) {
            checkPrintPreviewPageSet();
            return printPageSet.isSizePredictable() ? printPageSet.size() : -1;
        }
    }

    /**
     * Generates a fresh print page set from the current result book using paper settings adjusted
     * by offset, replacing the previous field value.
     */
    private void checkPrintPreviewPageSet() {
        synchronized (this) {
            ResultWorkBook resultBook = getWorkBook2Show();
            printPageSet = resultBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(resultBook, offset));
        }
    }

    /**
     * pageIndex is 1-based and anything below 1 gives null. If the requested page does not exist
     * but the size is known, the last page is returned instead: with 3 pages, index 10 looks up
     * page 9, finds null and returns page 2.
     */
    public ReportPageProvider getPrintPreviewReportPage(int pageIndex) {
        synchronized (this) {
            if (pageIndex < 1) {
                return null;
            }
            checkPrintPreviewPageSet();
            ReportPageProvider pg4Sheet = printPageSet.getPage(pageIndex - 1);
            if (pg4Sheet == null && printPageSet.isSizePredictable()) {// 激活总页数
                pg4Sheet = printPageSet.getPage(printPageSet.size() - 1);
            }
            return pg4Sheet;
        }

    }

    /**
     * Same 1-based lookup and last-page fallback as the print preview, but against the cached
     * viewing chain.
     */
    public ReportPageProvider getReportPage(int pageIndex) {
        synchronized (this) {
            if (pageIndex < 1) {
                return null;
            }
            createPageSetChain();
            ReportPageProvider pg4Sheet = pageSetChain.getPage(pageIndex - 1);
            if (pg4Sheet == null && pageSetChain.isSizePredictable()) {// 激活总页数
                pg4Sheet = pageSetChain.getPage(pageSetChain.size() - 1);
            }
            return pg4Sheet;
        }

    }

    /**
     * sheetIndex is 0-based and pageIndex is 1-based. It returns null for negative input or an
     * unknown sheet, and falls back to the sheet's last page when the index runs past a sheet of
     * known size.
     */
    public ReportPageProvider getReportPage(int sheetIndex, int pageIndex) {
        synchronized (this) {
            if (sheetIndex < 0 || pageIndex < 1) {
                return null;
            }
            createPageSetChain();
            PageSetProvider pc = pageSetChain.getReportPageSet(sheetIndex);
            if (pc == null) {
                return null;
            }
            ReportPageProvider page = pc.getPage(pageIndex - 1);
            if (page == null && pc.isSizePredictable()) {
                page = pc.getPage(pc.size() - 1);
            }
            return page;
        }
    }

    //清除会话占用的图片附件和图表缓存
    @Override
    public void clearImagesAndChartMap() {
        // Removes every attachment id recorded in imageList from the shared attachment store,
        // empties the list, then drops this session's chart cache.
        int s = imageList.size();
        for (int i = 0; i < s; i++) {
            AttachmentSource.removeAttachment((String) imageList.get(i));
        }
        imageList.clear();
        ChartWebSource.clear(getSessionID());
    }

    /**
     * Clears the thread's log session and saved calculator namespace, then frees both page sets
     * and the result book. The template is dropped last.
     */
    public void release() {
        FRLogManager.setSession(null);
        Calculator.putThreadSavedNameSpace(null);
        clearPageSet();
        clearPrintPreviewPageSet();
        this.workBookDefine = null;
    }

    @Override
    public Widget inspectWidget(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Without a location, the widget is looked up by name on the session's "paramsheet"
        // parameter UI. With one, the location is JSON such as
        // {"reportIndex":0,"column":2,"row":5}, and only a cell holding a widget attribute yields
        // a widget; any other cell gives null.
        String location = WebUtils.getHTTPRequestParameter(request, "location");
        Widget target;
        if (location == null) {
            String widgetName = WebUtils.getHTTPRequestParameter(request, "widgetname");
            target = ((ParameterUI) this.getAttribute("paramsheet")).convert().getWidgetByName(widgetName);
        } else {
            String ftype = WebUtils.getHTTPRequestParameter(request, "ftype");
            JSONObject jo = new JSONObject(location);
            int reportIndex = jo.getInt("reportIndex");
            int col = jo.getInt("column");
            int row = jo.getInt("row");
        /*通过report index 得到report  如果index越界  但不影响公式计算 返回null*/
            Report report = this.inspectCurrentReport(ftype, reportIndex, col, row);
            CellElement ce = ((ECReport) report).getCellElement(col, row);
            if (ce == null) {//单元格为空 返回空客户端不操作
                return null;
            }
            if (ce instanceof WidgetAttrElem) {
                Widget widget = ((WidgetAttrElem) ce).getWidget();
                target = widget;
                return target;
            }
            return null;
        }
        return target;
    }

    @Override
    public Calculator createSessionCalculator(HttpServletRequest request, HttpServletResponse response) {
        // Starts from the base session calculator. A location binds the addressed report and a
        // cell value namespace; malformed location JSON is logged and skipped. The context book is
        // always attached as the table data source.
        String location = WebUtils.getHTTPRequestParameter(request, "location");
        Calculator target = super.createSessionCalculator(request, response);
        if (location != null) {
            String ftype = WebUtils.getHTTPRequestParameter(request, "ftype");

            try {
                JSONObject jo = new JSONObject(location);
                int reportIndex = jo.getInt("reportIndex");
                int col = jo.getInt("column");
                int row = jo.getInt("row");

                target.setAttribute(Report.class, this.inspectCurrentReport(ftype, reportIndex, col, row));
                target.pushNameSpace(SimpleCellValueNameSpace.getInstance());
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        target.setAttribute(TableDataSource.class, getContextBook());
        return target;
    }

    /**
     * ftype null addresses the executed result book and gives null for an out-of-range index or a
     * negative cell position. "parameter" addresses the "paramsheet" attribute. Any other ftype
     * gives null.
     */
    private Report inspectCurrentReport(String ftype, int reportIndex, int column, int row) {
        Report report = null;
        if (ftype == null) {
            ResultWorkBook resultWorkbook = this.getWorkBook2Show();
            if (invalidReport(resultWorkbook, reportIndex, column, row)) {
                return null;
            }
            report = resultWorkbook.getResultReport(reportIndex);
        } else if ("parameter".equals(ftype)) {
            report = (Report) this.getAttribute("paramsheet");
        }
        return report;
    }

    /**
     * For example, with 3 sheets, reportIndex 3 is invalid because 3 <= 3, and column -1 is
     * invalid whatever the sheet count.
     */
    private boolean invalidReport(ResultWorkBook resultWorkbook, int reportIndex, int column, int row) {
        return reportIndex < 0
                || resultWorkbook.getReportCount() <= reportIndex
                || column < 0
                || row < 0;
    }

    /**
     * The array is kept as given and takes effect the next time the print-preview set is rebuilt.
     */
    public void setoffset(float[] offset) {
        this.offset = offset;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Object resolveVariable(Object parm0, CalculatorProvider cal) {
        // A cell range is resolved against the first element case of the first result sheet; if
        // there is none, the result falls through to null. The name "Current_Au" yields the
        // session's authentication, and every other variable yields null.
        if (parm0 instanceof ColumnRowRange) {
            Iterator ecr = this.getWorkBook2Show().getResultReport(0).iteratorOfElementCase();
            if (ecr.hasNext()) {
                ElementCase ec = (ElementCase) ecr.next();
                return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) parm0, ec);
            }
        } else if (parm0 instanceof String && ComparatorUtils.equals(parm0, "Current_Au")) {
            return currentAuthentication;
        }
        return null;
    }

    //duration的前缀
    public String getDuarationPrefix() {
        // Keeps the last "/" segment of the path with its extension, so "dir/sub/report.cpt" gives
        // "report.cpt"; without a path it uses the web title.
        if (getBookPath() != null) {
            String[] bookP = getBookPath().split("/");
            return bookP[bookP.length - 1]; //path最后的文件名
        } else {
            return getWebTitle();
        }

    }

    //统计duration的参数
    @Override
    public Map duarationParameters() {
        if (this instanceof ReportSessionIDInfor)
            return super.duarationParameters();
        return null;
    }

    private String getUserRoleString() {
        if (getParameterValue("fr_authority") == null) {
            return PrivilegeConstants.ROLE_UNDEFINED;
        }
        if (getParameterValue("fr_authority") instanceof FArray) {
            FArray array = (FArray) getParameterValue("fr_authority");

            if (array.length() > 0) {
                return (String) array.elementAt(0);
            }

            FArray userPosition = (FArray) getParameterValue("fr_userposition");

            if (userPosition.length() > 0) {
                JSONObject jo = (JSONObject) userPosition.elementAt(0);
                try {
                    return jo.getString("departments") + jo.getString("jobTitle");
                } catch (JSONException e) {
                    return PrivilegeConstants.ROLE_UNDEFINED;
                }
            }

            return PrivilegeConstants.ROLE_UNDEFINED;
        }
        return (String) getParameterValue("fr_authority");
    }

    /**
     * 获得模板
     *
     * @return
     */
    @Override
    public IOFile getForm() {
        // Requires a template; the parameter UI of its parameter attributes is returned as the
        // form.
        return (IOFile) getWorkBookDefine().getReportParameterAttr().getParameterUI();
    }

    @Override
    public File exportTemplateAsImage(HttpServletRequest req) {
        // The image goes to <cache dir>/_<current millis>/report.png. The directory is created
        // first so that the stream can open, and on any exception the error is logged and null is
        // returned.
        String imageType = "png";//默认导出png
        File file = new File(CacheManager.getInstance().getCacheDirectory(), "_"
                + System.currentTimeMillis() + File.separator + "report."
                + imageType);
        StableUtils.mkdirs(file.getParentFile());

        try {
            FileOutputStream outStream = new FileOutputStream(file);

            ImageExporter imageE = new ImageExporter(imageType);

            // 导出图片文件流
            if (imageE != null) {
                LogUtils.exportAndLogRecord(imageE, outStream, new ReportRepositoryDeal(req, this),
                        DeclareRecordType.EXPORT_TYPE_IMAGE_PNG);
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }

        // Both the file and its per-export directory are marked for deletion when the JVM exits.
        file.deleteOnExit();
        file.getParentFile().deleteOnExit();

        return file;
    }

    /**
     * Null actions are ignored; the registry is static, so a registration affects every session.
     */
    public static void regiestProviderAction(ReportPageProviderAction action) {
        if(action != null) {
            reportPageProviderActionMap.put(action.getClass().getName(), action);
        }
    }

}
