/*
 * Handles "fs_png" by calling FlashPrintCMD.printPages with the Flash flag off, so the page is
 * returned as a PNG image.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsPngCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        FlashPrintCMD.printPages(req, res, false);
    }

    public String getCMD() {
        return "fs_png";
    }

}
