/*
 * Adds a favorite for the current user. FSEntryService.dealWithEntryInfo parses the "id" parameter
 * into an entry type and an entry id, and whatever UserControl.addFavoriteNode returns is printed
 * as the response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleAddFavoriteAction extends ActionNoSessionCMD {

    public FSMainModuleAddFavoriteAction() {
        super();
    }

    @Override
    public String getCMD() {
        return "module_addfavorite";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        long id = ServiceUtils.getCurrentUserID(req);
        EntryTypeAndID entry = FSEntryService.dealWithEntryInfo(WebUtils.getHTTPRequestParameter(req, "id"));
        // The type and the id of the parsed entry are passed together, so the favorite holds both,
        // not the raw request string.
        out.print(UserControl.getInstance().addFavoriteNode(id, entry.getType(), entry.getId()));
        out.flush();
        out.close();
    }

}
