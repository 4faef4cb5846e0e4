package com.fr.page;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.Actor;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * The paged view (op=page, the default): a calculated book is shown page by page, each sheet
 * cut into pages by its paper.
 */
public class PageActor implements Actor {

    public static final String TYPE = "page";

    public String panelType() {
        return TYPE;
    }

    public String mainJavaScriptPath() {
        return "/com/fr/web/core/js/page.js";
    }

    public boolean isPageByPage(HttpServletRequest req) {
        return true;
    }

    public boolean shouldNotBeScale() {
        return false;
    }

    public boolean canBeUseForSchedule() {
        return true;
    }

    /** The book is calculated before its first page is asked for. */
    public boolean willPreCalculate() {
        return true;
    }

    public JSONObject panelConfig(Repository repo) throws JSONException {
        return new JSONObject().put("type", panelType());
    }

    /** The number of sheets of the repository's report session; 0 without one. */
    public int getReportCountInRepo(Repository repo) {
        SessionIDInfor s = RepositoryHelper.getSessionIDInfor(repo);
        return s instanceof ReportSession ? ((ReportSession) s).getReportCount() : 0;
    }

    /** All sheets are shown as one run of pages, never a single sheet. */
    public int calculateCurrentSheetIndex(Repository repo) {
        return -1;
    }

    /** Each sheet cut into pages of its own paper, chained. */
    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        return book == null ? null : book.generateReportPageSet(null);
    }

    /**
     * The page buttons (first, previous, page number, next, last). The book's own and the global
     * page toolbars are not read yet: ReportUtils has no getToolBarFromWorkBook.
     */
    public ToolBarManager[] toolbarManagers(Repository repo) {
        return new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
    }
}
