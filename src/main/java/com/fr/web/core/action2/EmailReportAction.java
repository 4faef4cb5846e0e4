/*
 * Handles the "deal_email" command by mailing the current session's report, with an optional
 * export of it in a requested format and a PNG image of the template. actionCMD writes the head of
 * an HTML status page and looks up the session. It then derives the attachment base name and, when
 * FORMAT is given, calls exportToFile before sendMail. Any export or send failure ends the page
 * with an error block instead of a success line. The session, the attachment file and its base
 * name are instance fields shared by the helper methods, so actionCMD is synchronized and resets
 * them on each request.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.file.CacheManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.page.result.MultiFilePageReport;
import com.fr.report.core.page.result.MultiFileResultReport;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailReportAction implements ActionCMD {

    /**
     * Session of the request being handled, assigned at the start of actionCMD. getFileName,
     * getFileSuffix and both export methods read it, so it must be set before any of them run.
     */
    private ReportSessionIDInfor sessionIDInfor = null;

    /**
     * Stays null when no FORMAT is sent, and sendMail then passes null on to the mail manager as
     * the attachment.
     */
    private File outputFile = null;//生成临时附件
    private String fileBaseName = "report";  //生成临时附件名

    @Override
    public String getCMD() {
        return "deal_email";
    }

    @Override
    public synchronized void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // 失败,成功等都显示在一个页面上
        java.io.PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println("<html><head>");
        writer.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
        writer.println("<title>" + Inter.getLocText("Email") + "</title>");
        writer.println("</head><body>");
        // An unknown or expired session ends the request here, before any export or mail work.
        sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        String format = WebUtils.getHTTPRequestParameter(req, "FORMAT");
        // This must follow the session lookup, because a missing __filename__ falls back to the
        // session's web title.
        fileBaseName = getFileName(req);
        outputFile = null; // the last request's export is not this one's
        //如果format为空,只是发模板图片.不导出文件.
        if (StringUtils.isNotEmpty(format) && !exportToFile(req, format, writer)) {
            return;
        }
        try {
            // The session calculator lets TO, SUBJECT and MESSAGE be rendered as templates against
            // this session's values.
            Calculator c = sessionIDInfor.createSessionCalculator(req, res);
            sendMail(req, c);
            writer.println("Send successfully...<br>");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // 错误显示
            writer.println("<p><pre>Send failed...");
            writer.println("</pre><p>ExceptionType:" + e.getClass().getName() + "</p>");
            writer.println("<p>ExceptionMessage:" + e.getMessage() + "</p>");
            writer.println("<p>" + Inter.getLocText("EmailSendError") + "</p>");
            writer.println("</body></html>");
            writer.flush();
            writer.close();
            return;
        }

        writer.println("</body></html>");
        writer.flush();
        writer.close();
    }

    private void sendMail(HttpServletRequest req, Calculator c) throws Exception {
        EmailManager mailManager = ConfigManager.getInstance().getEmailManager();
        // Without a mail configuration the send throws, and actionCMD turns that into the error
        // section of the page.
        if (mailManager == null) {
            throw new Exception("Email Config needed.");
        }

        String from = WebUtils.getHTTPRequestParameter(req, "FROM");
        String to = WebUtils.getHTTPRequestParameter(req, "TO");
        // TO is rendered before the emptiness check, so a template that evaluates to an empty
        // string is rejected like a missing address; FROM, CC and BCC are used as sent.
        to = TemplateUtils.renderTpl(c, to);
        if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
            throw new Exception(Inter.getLocText("NS_mail_config"));
        }

        String subject = WebUtils.getHTTPRequestParameter(req, "SUBJECT");
        subject = TemplateUtils.renderTpl(c, subject);
        String content = WebUtils.getHTTPRequestParameter(req, "MESSAGE");
        content = TemplateUtils.renderTpl(c, content);
        String cc = WebUtils.getHTTPRequestParameter(req, "CC");
        String bcc = WebUtils.getHTTPRequestParameter(req, "BCC");
        // The image is built on every send unless ISSHOWTPL is exactly "false". outputFile is
        // whatever exportToFile produced for this request, or null.
        File imageFile = exportTemplateImage(req);
        mailManager.send(to, cc, bcc, from, subject, content, outputFile, imageFile);
    }

    private boolean exportToFile(HttpServletRequest req, String format, java.io.PrintWriter writer) throws Exception {
        String suffix = getFileSuffix(format);
        int i = 0;
        //确保输出文件唯一
        outputFile = new File(CacheManager.getInstance().getCacheDirectory(), "_" + System.currentTimeMillis() + File.separator + fileBaseName + "." + suffix);
        while (outputFile.exists()) {
            outputFile = new File(CacheManager.getInstance().getCacheDirectory(), "_" + System.currentTimeMillis() + File.separator + fileBaseName + "_" + i + "." + suffix);
            i++;
        }
        StableUtils.mkdirs(outputFile.getParentFile());//临时目录先创建
        java.io.FileOutputStream out = new java.io.FileOutputStream(outputFile);

        // Formats are matched case-insensitively; an unrecognised format leaves exporter null, and
        // nothing is written to the created file.
        com.fr.io.exporter.AbstractAppExporter exporter = null;
        DeclareRecordType type = null;
        if (format.equalsIgnoreCase("PDF")) {
            exporter = new PDFExporter();
            type = DeclareRecordType.EXPORT_TYPE_PDF;
        } else
            // 使用的原来的导出器
            if (format.equalsIgnoreCase("Excel")) {
                exporter = new com.fr.io.exporter.ExcelExporter(null);
                type = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
            } else
                if (format.equalsIgnoreCase("SVG")) {
                    exporter = new com.fr.io.exporter.SVGExporter();
                    type = DeclareRecordType.EXPORT_TYPE_SVG;
                } else if (format.equalsIgnoreCase("CSV")) {
                    exporter = new CSVExporter();
                    type = DeclareRecordType.EXPORT_TYPE_CSV;
                } else if (format.equalsIgnoreCase("Text")) {
                    exporter = new com.fr.io.exporter.TextExporter();
                    type = DeclareRecordType.EXPORT_TYPE_TEXT;
                } else if (format.equalsIgnoreCase("Word")) {
                    exporter = new WordExporter();
                    type = DeclareRecordType.EXPORT_TYPE_WORD;
                } else if (format.equalsIgnoreCase("Html")) {
                    exporter = new HTMLExporter();
                    type = DeclareRecordType.EXPORT_TYPE_HTML;
                }

        try {
            if (exporter != null) {
                // The exporter writes the session's report through a repository wrapper built from
                // this request, passing the declared type chosen above.
                LogUtils.exportAndLogRecord(exporter, out, new ReportRepositoryDeal(req, sessionIDInfor), type);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            writer.println("<pre>");
            writer.println("</pre><br>");
            writer.println("</body></html>");
            writer.flush();
            writer.close();
            return false;
        } finally {
            // The stream is closed whether or not the export succeeded, so the file handle is
            // released before the file is mailed or false is returned.
            out.close();
        }

        // deleteOnExit removes entries in reverse order of registration, so at JVM exit the file
        // goes first and then its now-empty timestamp directory.
        outputFile.deleteOnExit();
        outputFile.getParentFile().deleteOnExit();
        return true;
    }

    //获取邮件附件后缀
    private String getFileSuffix(String format) {
        String suffix = null;
        // These tests mirror the format tests in exportToFile. Because "HTML" is compared
        // case-insensitively before "Html", the Html format gets the zip suffix.
        if (format.equalsIgnoreCase("PDF")) {
            suffix = "pdf";
        } else
            // 使用的原来的导出器
            if (format.equalsIgnoreCase("Excel")) {
                //含有这两类报表时导出为zip
                ResultWorkBook reportResultBook = sessionIDInfor.getWorkBook2Show();
                // If any result report is a multi-file report, the Excel export is an archive; for
                // example, one such report among three gives "zip". Otherwise xlsx is used when
                // POI is present and xls when it is not.
                int reportCount = reportResultBook.getReportCount();
                boolean isZip = false;
                for (int i = 0; i < reportCount; i++) {
                    if (reportResultBook.getResultReport(i) instanceof MultiFileResultReport || reportResultBook.getResultReport(i) instanceof MultiFilePageReport) {
                        isZip = true;
                        break;
                    }
                }
                if (isZip) {
                    suffix = "zip";
                } else {
                    if (ExcelUtils.checkPOIJarExist()){
                        suffix = "xlsx";
                    } else {
                        suffix = "xls";
                    }
                }
            } else
                if (format.equalsIgnoreCase("SVG")) {
                    suffix = "svg";
                } else if (format.equalsIgnoreCase("HTML")) {
                    suffix = "zip";
                } else if (format.equalsIgnoreCase("CSV")) {
                    suffix = "csv";
                } else if (format.equalsIgnoreCase("Text")) {
                    suffix = "txt";
                } else if (format.equalsIgnoreCase("Word")) {
                    suffix = "doc";
                } else if (format.equalsIgnoreCase("Html")) {
                    suffix = "html";
                }
        return suffix;
    }

    private String getFileName(HttpServletRequest req) throws Exception {
        String fileName = WebUtils.getHTTPRequestParameter(req, "__filename__");
        // A supplied name is returned with slashes and backslashes replaced, e.g. "a/b\c" becomes
        // "a_b_c". Only the web-title fallback also has its whitespace and commas replaced.
        if (StringUtils.isEmpty(fileName)) {
            fileName = sessionIDInfor.getWebTitle();
        } else {
            // 文件名不能跳出临时目录
            return fileName.replaceAll("[\\\\/]", "_");
        }
        fileName = fileName.replaceAll("\\s", "_").replaceAll(",", "_");
        return fileName;
    }

    private File exportTemplateImage(HttpServletRequest req) throws Exception {
        String showImageStr = WebUtils.getHTTPRequestParameter(req, "ISSHOWTPL");
        //为null表示全部发送
        if (ComparatorUtils.equals(showImageStr, "false")) {
            return null;
        }
        String suffix = "png";
        // This uses the same timestamp-directory layout as exportToFile, but with a fixed png name
        // and no retry loop.
        File file = new File(CacheManager.getInstance().getCacheDirectory(), "_" + System.currentTimeMillis() + File.separator + fileBaseName + "." + suffix);
        StableUtils.mkdirs(file.getParentFile());
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        ImageExporter exporter = new ImageExporter(suffix);
        try {
            LogUtils.exportAndLogRecord(exporter, out, new ReportRepositoryDeal(req, sessionIDInfor), DeclareRecordType.EXPORT_TYPE_IMAGE_PNG);
            file.deleteOnExit();
            file.getParentFile().deleteOnExit();
        } catch (Exception e) {
            // A failed image export is only logged; the file is still returned, so sendMail
            // attaches whatever was written.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            out.close();
        }
        return file;
    }
}
