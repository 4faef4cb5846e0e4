/*
 * Renders one print-preview page of a report session as either a Flash movie or a PNG image and
 * writes it to the response. The "fs_print" command uses the Flash path. printPages is public
 * static so other commands can request the PNG path. A missing session yields the plain text
 * "done". A first-page marker parameter triggers a print log record after the output is written.
 */
package com.fr.web.core.action2;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.GeneralUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.SWFExporter;
import com.fr.log.LogUtils;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashPrintCMD extends ActionNoSessionCMD {

    /**
     * Evaluated once at class load from the license. When false, every printPages call throws
     * before touching the response.
     */
    private static boolean flashEnabled = true;

    static {
        flashEnabled = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FLASH_PRINT.support();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {

        printPages(req, res, true);
    }

    public String getCMD() {
        return "fs_print";
    }

    public static void printPages(HttpServletRequest req, HttpServletResponse res, boolean isPringAsImage) throws Exception {
        if (!flashEnabled) {
            throw new RegistEditionException(VT4FR.FLASH_PRINT, true);
        }

        res.setHeader("Cache-Control", "private");
        // setHeader replaces the earlier value, so only "max-age=1" is sent.
        res.setHeader("Cache-Control", "max-age=1");

        //得到sessionID.
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

        //pn 表示所要查看的页码，从0开始，默认是第一页
        int pageNo = 0;
        // The "pn" parameter is zero-based and defaults to 0 when absent. A non-numeric value
        // throws NumberFormatException.
        String strIndex = WebUtils.getHTTPRequestParameter(req, "pn");
        if (strIndex != null) {
            pageNo = Integer.parseInt(strIndex);
        }

        ReportSessionIDInfor idinfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (idinfor == null) {
            writeDoneMessage(res);
            return;
        }

        // The session offset is recalculated before the page is fetched.
        idinfor.setoffset(new SessionOffsetCalculator().calculateOffset(idinfor));
        // The zero-based pn is shifted by one, so pn=0 asks the session for page 1.
        ReportPageProvider page = idinfor.getPrintPreviewReportPage(pageNo + 1);
        OutputStream out = res.getOutputStream();
        if (isPringAsImage) {
            // new Boolean(String) is true only for "true" in any case, so a missing parameter
            // gives false.
            boolean isSimplifiedMode = new Boolean(WebUtils.getHTTPRequestParameter(req, "isPrintAsImage"));
            res.setContentType("application/x-shockwave-flash");

            SWFExporter exporter = new SWFExporter(isSimplifiedMode);
            // The single page is wrapped in an ArrayPageSet, built with Boolean false, because the
            // exporter takes a page set.
            PageSetProvider pageSet = (PageSetProvider) StableFactory.createNewObject("ArrayPageSet",
                    new Object[]{new ReportPageProvider[]{page}, Boolean.valueOf(false)});
            exporter.export(out, pageSet);
        } else {
            res.setContentType("image/png");
            GeneralUtils.writeImage(page.toImage(), "png", out);
        }
        out.flush();
        // A failure while closing the stream is ignored, because the image has already been
        // flushed.
        try {
            out.close();
        } catch (IOException ex) {
        }

        // Logging happens only when "__flashfirstpm__" is present, and only after the page has
        // been sent.
        if (req.getParameter("__flashfirstpm__") != null) {
            LogUtils.recordPrintInfo(idinfor.getBookPath(), idinfor.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_FLASH, idinfor, FRLogManager.getDeclareSQLContent());
        }
    }

    private static void writeDoneMessage(HttpServletResponse res) throws Exception {
        res.setContentType("text/plain");
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print("done");
        pw.flush();
        pw.close();
    }
}
