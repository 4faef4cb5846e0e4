package com.fr.web.fun;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Downloads an attachment kept in the attachment source, as a file with the name it was uploaded with,
 * when no extension (extra.xml) gives another downloader.
 */
public class DefaultAttachmentDownloader implements AttachmentDownloader {

    private static DefaultAttachmentDownloader instance = new DefaultAttachmentDownloader();

    private DefaultAttachmentDownloader() {
    }

    public static DefaultAttachmentDownloader getInstance() {
        return instance;
    }

    /**
     * The id may carry the file's extension after a dot (parts[0] is then the id the attachment is kept under).
     */
    public void download(HttpServletRequest req, HttpServletResponse res, String id, String[] parts) throws Exception {
        Attachment attachment = id == null ? null : AttachmentSource.getAttachment(id);
        // Falls back to parts[0] when the full id finds nothing.
        if (attachment == null && parts != null && parts.length > 0) {
            attachment = AttachmentSource.getAttachment(parts[0]);
        }
        // A missing attachment, or one without bytes, gives 404 with a short text body, and
        // nothing more is written.
        if (attachment == null || attachment.getBytes() == null) {
            res.setStatus(HttpServletResponse.SC_NOT_FOUND);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("No_such_attachment");
            writer.flush();
            writer.close();
            return;
        }
        byte[] bytes = attachment.getBytes();
        // With no uploaded name, the id is used as the file name.
        String filename = attachment.getFilename() == null ? attachment.getID() : attachment.getFilename();
        res.setContentType("application/x-msdownload");
        // URLEncoder turns spaces into "+", which would stay in the name, so they become %20; the
        // same encoded name goes in filename and filename*.
        res.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20")
                + "\"; filename*=UTF-8''" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20"));
        // The length comes from the byte array and is set before the body is written.
        res.setContentLength(bytes.length);
        OutputStream out = res.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    public String createDownloadScript(String url) {
        return "window.location.href='" + url + "';";
    }
}
