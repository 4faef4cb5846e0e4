package com.fr.stable;

import javax.servlet.http.HttpServletRequest;

import com.fr.json.JSONException;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.web.ToolBarManager;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * The actor of a session's book shown as a preview: everything as the book's own actor does it,
 * except that a preview is always shown page by page and is of its own panel type.
 */
public class PreviewActor implements Actor {

    /**
     * The book's own actor. Every answer except panelType and isPageByPage comes from it.
     */
    private final Actor actor;

    /**
     * actor must not be null, because every delegated call uses it.
     */
    public PreviewActor(Actor actor) {
        this.actor = actor;
    }

    /** "preview": the page template then asks the print preview's pages (read_pp_content). */
    public String panelType() {
        return "preview";
    }

    public String mainJavaScriptPath() {
        return actor.mainJavaScriptPath();
    }

    /** Always: a preview shows one page at a time. */
    public boolean isPageByPage(HttpServletRequest req) {
        // The request is not read, so nothing in it can turn page-by-page showing off for a
        // preview.
        return true;
    }

    public boolean shouldNotBeScale() {
        return actor.shouldNotBeScale();
    }

    public boolean canBeUseForSchedule() {
        return actor.canBeUseForSchedule();
    }

    public boolean willPreCalculate() {
        return actor.willPreCalculate();
    }

    public JSONObject panelConfig(Repository repo) throws JSONException {
        return actor.panelConfig(repo);
    }

    public int getReportCountInRepo(Repository repo) {
        return actor.getReportCountInRepo(repo);
    }

    public int calculateCurrentSheetIndex(Repository repo) {
        return actor.calculateCurrentSheetIndex(repo);
    }

    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        return actor.getPageSet(book);
    }

    public ToolBarManager[] toolbarManagers(Repository repo) {
        return actor.toolbarManagers(repo);
    }
}
