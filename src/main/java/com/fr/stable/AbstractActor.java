package com.fr.stable;

import com.fr.base.Formula;
import com.fr.base.chart.BaseChartPainter;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;
import com.fr.report.core.A.BoxCellElement;
import com.fr.report.core.A.BoxSheetExecuter;
import com.fr.report.core.A.BoxFactory;
import com.fr.report.core.block.PolyWorkSheetExecuter;
import com.fr.report.core.sheet.WorkBookExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * The common part of the actors that calculate a book themselves (write, view ...): the hooks the
 * engine asks while it calculates (which result book, sheets and cells to make, which cell
 * attributes to keep, whether formulas keep their relations) with the page mode's answers, and the
 * view panel defaults.
 */
public abstract class AbstractActor implements Actor {

    /** A short name of the mode for people (log, designer). */
    public String description() {
        // The description is the panel type unless a subclass gives its own.
        return panelType();
    }

    // ---- engine hooks ----

    /** The factory of the result cells; null: the engine's own page cells. */
    public BoxFactory createBoxFactory() {
        return null;
    }

    /** The empty result sheet the executer fills (it may keep the executer). */
    public AbstractResECWorkSheet createResultECWorkSheet(BoxSheetExecuter cs) {
        return new PageRWorkSheet();
    }

    /** Whether the result cells keep their editors. */
    public boolean hasWidget() {
        return false;
    }

    /** Keeps a calculated cell for later lookups; the page mode keeps nothing extra. */
    public void cacheCellElement(AbstractResECWorkSheet workSheet, int col, int row, boolean needParent) {
    }

    /** Whether formulas keep the cells they depend on (to be calculated again). */
    public boolean considerBuildRelation() {
        return false;
    }

    /** The attributes a result cell keeps of its template cell. */
    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute) {
        // A null attribute stays null, so template cells without one need no check here.
        return attribute == null ? null : attribute.lightClone4Page();
    }

    public CellElementAttribute createHyperCellAttr() {
        // The page mode uses the same page key for every cell's hyperlinks, and the same for its
        // GUI attributes.
        return PageCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    public CellElementAttribute createCellGUIAttr() {
        return PageCellElementAttribute.CELLGUIATTR;
    }

    /** The key of the editor of a result cell; null: page cells have none. */
    public CellElementAttribute createWidgetAttr() {
        return null;
    }

    /**
     * Sets the copy's value for the formula; the actors that keep relations put the formula with its
     * cells as the copy names them (ResultFormula). By default the copy keeps the formula.
     */
    public void buildRelation(ExTool exTool, Calculator rt, Formula f, Formula onlyf, BoxCellElement cellEle) {
        // exTool, rt and onlyf are not used here, so the copy holds f itself with no cells bound
        // to it.
        cellEle.setValue(f);
    }

    /** Whether cell values are shown through their presents when calculated. */
    public boolean shouldPresent() {
        return true;
    }

    public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet ws, Map env, Actor actor) {
        // The executer gets the actor passed in, which need not be this one.
        return new PolyWorkSheetExecuter(ws, env, actor);
    }

    /** The empty result book of the mode. */
    public ResultWorkBook createResultBook(Map map) {
        return new PageRWorkBook(map);
    }

    /** The executer that calculates a template book for this actor. */
    public WorkBookExecuter createWorkBookExecuter(WorkBook book, Map env) {
        // This actor goes to the executer, so the hooks above decide for every sheet of the book.
        return new WorkBookExecuter(book, env, this);
    }

    public ResultECBlock createResultECBlock() {
        return new ResultECBlock();
    }

    /** The result block of a chart block of a poly sheet, painted by the chart's painter. */
    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter cp) {
        return new ResultChartBlock(cp);
    }

    public DeclareRecordType getRecordType() {
        // Executions count as views unless a subclass says otherwise.
        return DeclareRecordType.EXECUTE_TYPE_VIEW;
    }

    /** Whether the executions of the mode are logged. */
    public boolean shouldRecord() {
        return false;
    }

    public boolean supportPolyExecute() {
        return true;
    }

    /** Called when a sheet's calculation is done; nothing by default. */
    public void release(BoxSheetExecuter cs) {
    }

    /** Links the box sets of a calculated sheet to their leads; nothing by default. */
    public void initBEBWithActor(BoxSheetExecuter cs) {
    }

    // ---- view panel ----

    public boolean isPageByPage(HttpServletRequest req) {
        return false;
    }

    public boolean shouldNotBeScale() {
        return false;
    }

    public boolean canBeUseForSchedule() {
        return false;
    }

    public boolean willPreCalculate() {
        return true;
    }

    public JSONObject panelConfig(Repository repo) throws JSONException {
        // By default the config holds only the panel type. It is a new object on each call, so
        // callers may add keys to it.
        return new JSONObject().put("type", panelType());
    }

    /** The number of sheets of the repository's report session; 0 without one. */
    public int getReportCountInRepo(Repository repo) {
        SessionIDInfor s = RepositoryHelper.getSessionIDInfor(repo);
        // Sessions of other kinds count as having no sheets.
        return s instanceof ReportSession ? ((ReportSession) s).getReportCount() : 0;
    }

    /** All sheets are shown as tabs. */
    public int calculateCurrentSheetIndex(Repository repo) {
        return -1;
    }

    /** Each sheet as the pages of its own paper, chained. */
    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        // A null book gives null rather than an empty chain.
        return book == null ? null : book.generateReportPageSet(null);
    }
}
