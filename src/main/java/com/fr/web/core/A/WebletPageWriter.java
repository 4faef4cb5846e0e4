package com.fr.web.core.A;

import com.fr.stable.web.Weblet;
import com.fr.web.core.Reportlet;
import com.fr.web.core.reserve.ReportletDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the page of a weblet that a service made itself (a process task's report or form): a
 * reportlet through the reportlet page writer, any other weblet (a formlet) through its own page.
 */
public class WebletPageWriter {

    private WebletPageWriter() {
    }

    /**
     * @param useClientCache whether the client may keep the page (then it is not calculated
     *                       before it is sent)
     */
    public static void write(HttpServletRequest req, HttpServletResponse res, Weblet weblet, boolean useClientCache) throws Exception {
        // A null weblet writes nothing.
        if (weblet == null) {
            return;
        }
        // Only reportlets see useClientCache; any other weblet writes its page without it.
        if (weblet instanceof Reportlet) {
            ReportletDealWith.dealWithReportlet(req, res, weblet, useClientCache);
        } else {
            weblet.dealWeblet(req, res);
        }
    }
}
