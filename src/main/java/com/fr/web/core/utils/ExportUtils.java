package com.fr.web.core.utils;

import javax.servlet.http.HttpServletResponse;

/**
 * Sets the content type and file name of an export download. The file names given are already
 * encoded for the browser (Browser.getEncodedFileName4Download).
 */
public class ExportUtils {

    private ExportUtils() {
    }

    /**
     * A null content type leaves the response's content type as it was; the disposition header is
     * always set.
     */
    private static void set(HttpServletResponse res, String contentType, String fileName, String ext, boolean inline) {
        if (contentType != null) {
            res.setContentType(contentType);
        }
        // The file name goes in unquoted with the extension appended, e.g. "book" and ".pdf" give
        // filename=book.pdf.
        res.setHeader("Content-disposition", (inline ? "inline" : "attachment") + "; filename=" + fileName + ext);
    }

    /** PDF; shown in the page (inline) when it is for the HTML book, else downloaded. */
    public static void setPDFContent(HttpServletResponse res, String fileName, boolean isHTMLBook) {
        set(res, "application/pdf", fileName, ".pdf", isHTMLBook);
    }

    /** Word: WordExporter writes Office Open XML (.docx). */
    public static void setWordConetent(HttpServletResponse res, String fileName) {
        set(res, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", fileName, ".docx", false);
    }

    public static void setSVGContext(HttpServletResponse res, String fileName) {
        set(res, "image/svg+xml", fileName, ".svg", false);
    }

    public static void setCSVContext(HttpServletResponse res, String fileName) {
        set(res, "text/csv", fileName, ".csv", false);
    }

    public static void setTextContext(HttpServletResponse res, String fileName) {
        set(res, "text/plain", fileName, ".txt", false);
    }

    /** An image of the type (png, jpg, gif, bmp). */
    public static void setImageContext(HttpServletResponse res, String fileName, String type) {
        // A null type means png. The type is lower-cased and jpg is sent as image/jpeg, so "JPG"
        // gives image/jpeg with ".jpg".
        String t = type == null ? "png" : type.toLowerCase();
        set(res, "image/" + ("jpg".equals(t) ? "jpeg" : t), fileName, "." + t, false);
    }

    /**
     * Templates are sent as plain bytes, always as an attachment.
     */
    public static void setCPTContext(HttpServletResponse res, String fileName) {
        set(res, "application/octet-stream", fileName, ".cpt", false);
    }

    public static void setHTMLContext(HttpServletResponse res, String fileName) {
        set(res, "text/html", fileName, ".html", false);
    }

    /** A zip; its content type is set only when the browser needs it. */
    public static void setZipContext(HttpServletResponse res, String fileName, boolean setContentType) {
        set(res, setContentType ? "application/zip" : null, fileName, ".zip", false);
    }

    public static void setExcel2007Content(HttpServletResponse res, String fileName) {
        set(res, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", fileName, ".xlsx", false);
    }

    /**
     * The older binary Excel format, .xls.
     */
    public static void setExcelContent(HttpServletResponse res, String fileName) {
        set(res, "application/vnd.ms-excel", fileName, ".xls", false);
    }
}
