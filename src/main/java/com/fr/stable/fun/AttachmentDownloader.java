package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An extension (extra.xml) that downloads attachments in its own way.
 */
public interface AttachmentDownloader {

    /**
     * Sends the attachment id; parts is the id split at its dots (name, extension).
     */
    void download(HttpServletRequest req, HttpServletResponse res, String id, String[] parts) throws Exception;

    /**
     * The onclick script that downloads from url.
     */
    String createDownloadScript(String url);
}
