package com.fr.page;

import com.fr.general.LogConfig;
import com.fr.report.web.ToolBarManager;
import com.fr.stable.AbstractActor;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;

/**
 * The paged view (op=page, the default): a calculated book is shown page by page, each sheet
 * cut into pages by its paper. The engine hooks and the rest of the panel are AbstractActor's,
 * which are the page mode's.
 */
public class PageActor extends AbstractActor {

    /**
     * The panel type that panelType returns.
     */
    public static final String TYPE = "page";

    public String panelType() {
        return TYPE;
    }

    public String mainJavaScriptPath() {
        return "/com/fr/web/core/js/page.js";
    }

    /**
     * Always paged, whatever the request.
     */
    public boolean isPageByPage(HttpServletRequest req) {
        return true;
    }

    /**
     * The paged view may be used for scheduled runs.
     */
    public boolean canBeUseForSchedule() {
        return true;
    }

    /** Page views are logged when the log settings say so ("exe"). */
    public boolean shouldRecord() {
        return LogConfig.getLogConfig().isRecordExe4page();
    }

    /**
     * The default page toolbar (page buttons, export, print ...). The book's own and the global
     * page toolbars are not read yet: ReportUtils has no getToolBarFromWorkBook.
     */
    public ToolBarManager[] toolbarManagers(Repository repo) {
        // A new default toolbar each call.
        return new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
    }
}
