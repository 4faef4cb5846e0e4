package com.fr.stable;

import javax.servlet.http.HttpServletRequest;

import com.fr.json.JSONException;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.web.ToolBarManager;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * How a template is shown and run: page view, write (fill-in), form...
 */
public interface Actor {

    /** The kind of view panel: "page", "write"... */
    String panelType();

    /** The path of the view's main script. */
    String mainJavaScriptPath();

    /**
     * The answer takes the request, so it may differ between requests for the same book.
     */
    boolean isPageByPage(HttpServletRequest req);

    boolean shouldNotBeScale();

    boolean canBeUseForSchedule();

    /** Whether the book is computed before its page is sent (the page then needs no loading step). */
    boolean willPreCalculate();

    /** The settings of the view panel in the browser for this request. */
    JSONObject panelConfig(Repository repo) throws JSONException;

    /** How many sheets the loading page lists for the request's book. */
    int getReportCountInRepo(Repository repo);

    /** The one sheet to show on its own, or -1 to show them all as tabs. */
    int calculateCurrentSheetIndex(Repository repo);

    /**
     * The pages the actor shows of a calculated book (the paged actors cut it into pages; others
     * may show each sheet as one page).
     */
    PageSetChainProvider getPageSet(ResultWorkBook book);

    /** The toolbars of the view panel for the request's book (never null). */
    ToolBarManager[] toolbarManagers(Repository repo);
}
