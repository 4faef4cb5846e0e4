/*
 * Handles "ah_lic_download" by taking the cached attachment named by the id parameter, writing its
 * bytes as the license file under WEB-INF/resources of the web application, and refreshing the
 * function set. The response body is only "true" or "false". False means an exception was caught
 * and logged; an id containing a dot, or an unknown attachment, still reports true with nothing
 * written.
 */
package com.fr.web.core.action2;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LicenseDownloadAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        boolean successful = true;
        try {
            String tid = WebUtils.getHTTPRequestParameter(httpServletRequest, "id");
            // An id with a dot splits into several parts and is skipped, so only plain ids are
            // looked up.
            String[] idArray = tid.split("\\.");
            if ((idArray.length == 1)) {
                Attachment attachment = AttachmentSource.getAttachment(tid);
                if (attachment != null) {
                    byte[] data = attachment.getBytes();
                    httpServletResponse.setHeader("Pragma", "No-cache");
                    httpServletResponse.setHeader("Cache-Control", "max-age=180");
                    String filename = attachment.getFilename();
                    Browser b = Browser.resolve(httpServletRequest);
                    // Download headers are set here, but the body written below is the result flag
                    // rather than the attachment bytes.
                    httpServletResponse.setHeader("Content-disposition", "attachment; filename=" + b.getEncodedFileName4Download(filename));
                    httpServletResponse.setContentType("application/x-msdownload");

                    String realPath = httpServletRequest.getSession().getServletContext().getRealPath("/");

                    String s = System.getProperties().getProperty("file.separator");
                    // pathJoin joins the web application's real root with
                    // WEB-INF/resources/FineReport.lic using the platform separator; a file
                    // already there is overwritten.
                    String licRealPath = StableUtils.pathJoin(new String[]{realPath, s + "WEB-INF" + s + "resources" + s + "FineReport.lic"});

                    OutputStream os = new FileOutputStream(licRealPath);

                    os.write(data);

                    VT4FR.refreshFuntions();
                    os.flush();
                    os.close();
                }
            }
        } catch (Exception e) {
            // Only the message is logged. A missing id parameter also ends up here, through split
            // on null.
            FRLogger.getLogger().error(e.getMessage());
            successful = false;
        }
        PrintWriter writer = WebUtils.createPrintWriter(httpServletResponse);
        writer.write(successful + "");
        writer.flush();
        writer.close();

    }

    @Override
    public String getCMD() {
        return "ah_lic_download";
    }
}
