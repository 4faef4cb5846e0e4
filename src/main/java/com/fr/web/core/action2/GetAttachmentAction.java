package com.fr.web.core.action2;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the bytes of the attachment whose id is the request parameter (or, when a service has set
 * it, the request attribute) "id": images as image/<type of the file name>, others as a download.
 */
public class GetAttachmentAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "get_attachment";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // The parameter wins. The attribute is read only when the request has no id parameter.
        if (id == null && req.getAttribute("id") != null) {
            id = req.getAttribute("id").toString();
        }
        Attachment attachment = id == null ? null : AttachmentSource.getAttachment(id);
        // A missing id, an unknown attachment and an attachment without bytes all answer 404 with
        // a plain-text body.
        if (attachment == null || attachment.getBytes() == null) {
            res.setStatus(HttpServletResponse.SC_NOT_FOUND);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("No_such_attachment");
            writer.flush();
            writer.close();
            return;
        }
        byte[] bytes = attachment.getBytes();
        if ("image".equals(attachment.getType())) {
            res.setContentType("image/" + imageFormat(bytes));
        } else {
            res.setContentType("application/octet-stream");
            res.setHeader("Content-Disposition", "attachment; filename=\"" + attachment.getFilename() + "\"");
        }
        // The length comes from the byte array, so the client knows the size before the body
        // arrives.
        res.setContentLength(bytes.length);
        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /**
     * The image format from the first bytes: png, gif, jpeg or bmp (png when unknown).
     */
    private static String imageFormat(byte[] b) {
        // JPEG data starts with 0xFF 0xD8. The & 0xff turns the signed byte into 0..255 so the
        // compare with 0xff can hold.
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpeg";
        }
        // GIF data starts with the ASCII bytes "GIF".
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        // BMP data starts with "BM".
        if (b.length > 2 && b[0] == 'B' && b[1] == 'M') {
            return "bmp";
        }
        // Anything else is answered as png, including arrays too short for these checks.
        return "png";
    }
}
