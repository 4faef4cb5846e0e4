/*
 * Prints the current user's favorite nodes, as returned by UserControl.getFavoriteNodesInfo, as
 * the response body. The user id comes from the request through ServiceUtils.getCurrentUserID.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleGetFavoriteAction extends ActionNoSessionCMD {

    public FSMainModuleGetFavoriteAction() {
        super();
    }

    @Override
    public String getCMD() {
        return "module_getfavorite";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        long id = ServiceUtils.getCurrentUserID(req);
        out.print(UserControl.getInstance().getFavoriteNodesInfo(id));
        out.flush();
        // Closing the writer ends the response body, so nothing can be written after this line.
        out.close();
    }

}
