/*
 * Serves the export operation: it looks up the report session named by the request, picks a
 * download name, and turns the requested format into an exporter plus a record type. A request
 * flows from process into dealWithExport, which resolves the session and the name. It then calls
 * doExport, which asks getExporterAndType to fill two one-slot arrays and streams the result
 * through LogUtils to the response. The PDF and Excel choices depend on extra request parameters
 * handled by their own helpers. The PDF path leaves a print flag on the session, which
 * dealWithExport clears afterwards.
 */
package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.LargeDataPageExcel2007Exporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.StreamExcelExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.largedata.report.LargeDataReport;
import com.fr.report.core.largedata.report.LargeDataPageReport;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.Browser;
import com.fr.web.core.action2.ServiceBase;
import com.fr.web.core.action2.SessionOffsetCalculator;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 服务器的导出操作
 */
public class ExportService extends ServiceBase {
    /**
     * Computed once when the class loads; it is true only when the license check passes and
     * offline writing is supported, and getExporterAndType refuses the write_html format when it
     * is false.
     */
    private static boolean offlineWriteAble = true;

    static {
        offlineWriteAble = VT4FR.isLicAvailable(StableUtils.getBytes())
                && VT4FR.OFFLINE_WRITE.support();
    }

    public ExportService() {
        super();
    }

    public String actionOP() {
        return "export";
    }

    /**
     * Plain report exports pass false for isHTMLBook, which in this class only reaches the PDF
     * content header setup.
     */
    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, String sessionID)
            throws Exception {
        dealWithExport(request, response, sessionID, false);
    }

    public static void dealResponse4Export(HttpServletResponse response){
        response.setHeader("Cache-Control", "public");
        response.setHeader("Cache-Control", "max-age=3");
        // reset clears the status, the headers and any buffered body, so the download headers
        // written later by the format branch start from an empty response.
        response.reset();
    }
    /**
     * 处理导出内容
     * @param request 请求 
     * @param response 回应 
     * @param sessionID 唯一标识证明 
     */
    public static void dealWithExport(HttpServletRequest request, HttpServletResponse response, String sessionID, boolean isHTMLBook) throws Exception {
        // A null sessionID means the caller had none, so the request parameter of the same name is
        // used instead.
        if(sessionID == null) {
            sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
        }
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // An unknown or dead session ends the request here without writing anything.
        if (sessionIDInfor == null) {
            return;
        }

        dealResponse4Export(response);


        String format = WebUtils.getHTTPRequestParameter(request, "format");
        String filename = WebUtils.getHTTPRequestParameter(request, "__filename__");
        // The download name is chosen in order: the __filename__ request parameter, then the same
        // key among the session parameters, then the web title with each whitespace character and
        // comma turned into an underscore, so "Sales Report,Q1" becomes "Sales_Report_Q1".
        if (filename == null) {
            filename = (String) sessionIDInfor.getParameterValue("__filename__");
        }
        if (filename == null) {
            filename = sessionIDInfor.getWebTitle().replaceAll("\\s", "_").replaceAll(",", "_");
        }

        Browser browser = Browser.resolve(request);
        // The name is encoded for the requesting browser before it reaches any header, and the cpt
        // branch later edits this encoded form.
        String encodeFileName = browser.getEncodedFileName4Download(filename);

        doExport(request, response, sessionIDInfor, format, encodeFileName, isHTMLBook, browser);

        //把PDF打印标志还原
        sessionIDInfor.setAttribute("genpdfprint", false);

    }

	private static void doExport(HttpServletRequest request, HttpServletResponse response,
			ReportSessionIDInfor sessionIDInfor, String format, String filename, boolean isHTMLBook,
			Browser browser) throws Exception {
        AppExporter exporter = null;
        DeclareRecordType exeExportType = null;
        
        // The one-element arrays act as output parameters: getExporterAndType stores the exporter
        // and the record type in slot 0 and leaves both null when the format matches no branch.
        AppExporter[] appExporterArray = new AppExporter[]{null};
        DeclareRecordType[] exportTypeArray = new DeclareRecordType[]{null};
        getExporterAndType(request, response, sessionIDInfor, format, filename, isHTMLBook, browser, appExporterArray, exportTypeArray);
        exporter = appExporterArray[0];
        exeExportType = exportTypeArray[0];

        // A null type means that no branch matched, since the image branch always yields a type by
        // falling back to PNG; the error handler reports the format and the method returns before
        // the output stream is opened.
        if (exeExportType == null) {
            ErrorHandlerHelper.getErrorHandler().error(request, response,
                    "Cannot recognize the specifed export format:" + format
                            + ",\nThe correct format can be PDF,Excel,Word,SVG,CSV,Text or Image.");
            return;
        }

        // The stream is opened only after the format branch has set the content headers, so those
        // headers are in place before any body bytes.
        OutputStream writer = response.getOutputStream();
        try {
            //导出log
            LogUtils.exportAndLogRecord(exporter, writer,
                    new ReportRepositoryDeal(request, sessionIDInfor), exeExportType);
        } catch (Exception e) {
            // A failing export is logged and passed to the error handler, and the stream is still
            // flushed and closed below.
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(request, response, e);
        }

        // An IOException while flushing or closing is dropped, so it cannot mask an error already
        // reported above.
        try {
            writer.flush();
            writer.close();
        } catch (IOException e) {
        }
	}

    /**
     * 导出类型与导出器对应
     * @param request 请求
     * @param response 响应
     * @param sessionIDInfor session信息
     * @param format 格式
     * @param filename 文件名
     */
    private static void getExporterAndType(HttpServletRequest request, HttpServletResponse response,
            ReportSessionIDInfor sessionIDInfor, String format, String filename, boolean isHTMLBook, Browser browser, AppExporter[] appExporterArray, DeclareRecordType[] exportTypeArray) throws Exception{
        //PDF导出
        if (format.equalsIgnoreCase("PDF")) {
            ExportUtils.setPDFContent(response, filename, isHTMLBook);
            //加入Flag区分导出操作做打印操作
            appExporterArray[0] = getPDFExporter(request, sessionIDInfor);
            exportTypeArray[0] = DeclareRecordType.EXPORT_TYPE_PDF;
        }
        //EXCEL导出
        else if (format.equalsIgnoreCase("Excel")) {
            // The Excel branch fills both slots itself, because its choice depends on extype and
            // on whether the workbook holds large-data reports.
            dealExcelExporter(request, response, sessionIDInfor, appExporterArray, exportTypeArray, filename, browser);
        }
        //Word导出
        else if (format.equalsIgnoreCase("Word")) {
            ExportUtils.setWordConetent(response, filename);
            appExporterArray[0] = new WordExporter();
            exportTypeArray[0] = DeclareRecordType.EXPORT_TYPE_WORD;
        }
        //SVG导出
        else if (format.equalsIgnoreCase("SVG")) {
            ExportUtils.setSVGContext(response, filename);
            appExporterArray[0] = new SVGExporter();
            exportTypeArray[0] = DeclareRecordType.EXPORT_TYPE_SVG;
        }
        //CSV导出
        else if (format.equalsIgnoreCase("CSV")) {
            ExportUtils.setCSVContext(response, filename);
            appExporterArray[0] = new CSVExporter();
            exportTypeArray[0] = DeclareRecordType.EXPORT_TYPE_CSV;
        }
        //Text导出
        else if (format.equalsIgnoreCase("Text")) {
            ExportUtils.setTextContext(response, filename);
            appExporterArray[0] = new TextExporter();
            exportTypeArray[0] = DeclareRecordType.EXPORT_TYPE_TEXT;
        }
        //Image导出
        else if (format.equalsIgnoreCase("image")) {
            // The type is resolved first because its type string names the image format for both
            // the exporter and the content header.
            exportTypeArray[0] = getImageExportType(request);
            appExporterArray[0] = new ImageExporter(exportTypeArray[0].getTypeString(), 96);
            ExportUtils.setImageContext(response, filename, exportTypeArray[0].getTypeString());
        }
        //cpt导出
        else if (format.equalsIgnoreCase("cpt")) {
            // isEmbed holds the __filename__ request parameter; when it is empty or absent, a
            // formatted timestamp is appended after a slash and every slash is then replaced, so
            // "report" becomes "report_" followed by the date text with its own slashes also
            // turned into underscores.
            String isEmbed = WebUtils.getHTTPRequestParameter(request, "__filename__");
            if (StringUtils.isEmpty(isEmbed)) {
                filename = filename + "/" + DateUtils.DATEFORMAT1.format(new Date());
                filename = filename.replaceAll("\\/", "_");
            }
            ExportUtils.setCPTContext(response, filename);
            appExporterArray[0] = new CPTExporter();
            exportTypeArray[0] = DeclareRecordType.EXPORT_TYPE_CPT;
        } else if (format.equalsIgnoreCase("html")) {
            ExportUtils.setHTMLContext(response, filename);
            appExporterArray[0] = new HTMLExporter();
            exportTypeArray[0] = DeclareRecordType.EXPORT_TYPE_HTML;
        } else if (format.equalsIgnoreCase("write_html")) {
            // Without the cached license result, a RegistEditionException is thrown here; it
            // propagates out of doExport and dealWithExport instead of reaching the error handler.
            if (!offlineWriteAble) {
                throw new RegistEditionException(VT4FR.OFFLINE_WRITE, false);
            }
            // The write_html output is sent as a zip, and its exporter is created by name through
            // StableFactory and cast to AppExporter.
            ExportUtils.setZipContext(response, filename, true);
            appExporterArray[0] = (AppExporter) StableFactory.createNewObject("WriterHTMLExporter");
            exportTypeArray[0] = DeclareRecordType.EXPORT_TYPE_WRITE_HTML;
        }
    }

    private static AppExporter getPDFExporter(HttpServletRequest request, ReportSessionIDInfor sessionIDInfor) {
        AppExporter exporter;//PDF的打印
        String extype   = WebUtils.getHTTPRequestParameter(request, "extype");
        // Printing is requested only when isPDFPrint is exactly "true", and any other value or no
        // value means a plain PDF; the result is stored on the session as genpdfprint, which
        // dealWithExport sets back to false after the export.
        boolean isPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "isPDFPrint"), "true");
        sessionIDInfor.setAttribute("genpdfprint", isPrint);
        if (isPrint) {
            // Only print requests record print information, using the session's book path and
            // execute parameters.
            LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(),
                    sessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_PDF, sessionIDInfor, FRLogManager.getDeclareSQLContent());
            // Browsers other than IE get a localized error entry in the server log, but the PDF is
            // still produced.
            if (!Browser.resolve(request).isIE()) {
                FRContext.getLogger().error(Inter.getLocText("NS_print_pdf"));
            }
        }

        float[] offset = new SessionOffsetCalculator().calculateOffset(sessionIDInfor);

        // The calculated offset is kept only when printing; a plain export stores two zeros,
        // {0.0f, 0.0f}.
        sessionIDInfor.setoffset(isPrint ? offset : new float[2]);

        // extype "rs" selects PDFExporter2, and every other value, including none, selects
        // PDFExporter; both are told whether this is a print.
        if(ComparatorUtils.equals("rs", extype)){
            exporter = new PDFExporter2(isPrint);
        } else {
            exporter = new PDFExporter(isPrint);
        }
        return exporter;
    }

    private static void dealExcelExporter(HttpServletRequest request, HttpServletResponse response,
            ReportSessionIDInfor sessionIDInfor, AppExporter[] exporter_Array, DeclareRecordType[] exportType_Array, String filename, Browser browser) {
        String extype = WebUtils.getHTTPRequestParameter(request, "extype");
        
        //含大数据量报表时, 除sheet外都改用ldpage导出
        ResultWorkBook workBook = sessionIDInfor.getWorkBook2Show();
        boolean simpleFormat = true;
        int i = 0;
        // The loop stops at the first large-data report. When one exists, "simple" switches off
        // simple formatting, and every extype except "sheet" becomes "ldpage"; for example,
        // "simple" ends as ldpage with simpleFormat false, while "sheet" stays sheet. Without
        // large-data reports, extype is left unchanged.
        while (i < workBook.getReportCount()) {
            if (workBook.getReport(i) instanceof LargeDataReport || workBook.getReport(i) instanceof LargeDataPageReport) {
                //不能用simple导出
                if("simple".equalsIgnoreCase(extype)){
                    simpleFormat = false;
                }
                if(!"sheet".equalsIgnoreCase(extype)){
                    extype = "ldpage";
                }
                break;
            }
            i++;
        }
        
        // "ldpage" can also come straight from the request; it is sent as a zip, with the content
        // type set only when the browser calls for it, and it uses the 2007 exporter when the POI
        // jar check passes.
        if("ldpage".equalsIgnoreCase(extype)) {
            ExportUtils.setZipContext(response, filename, browser.shouldSetContentTypeOnZipDownload());
            List pl = ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook());
            exporter_Array[0] = ExcelUtils.checkPOIJarExist() ? new LargeDataPageExcel2007Exporter(pl, simpleFormat) : new LargeDataPageExcelExporter(pl, simpleFormat);
            exportType_Array[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_LARGE;
        }else{
            if(ExcelUtils.checkPOIJarExist()) {
                ExportUtils.setExcel2007Content(response, filename);
            }else{
                ExportUtils.setExcelContent(response, filename);
            }
            // Both "simple" and "stream" are recorded as EXPORT_TYPE_EXCEL_ORIGINAL, and any
            // unmatched or missing extype falls through to the paged exporter.
            if ("simple".equalsIgnoreCase(extype)) {
                exporter_Array[0] = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                exportType_Array[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
            } else if ("sheet".equalsIgnoreCase(extype)) {
                exporter_Array[0] = new PageToSheetExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                exportType_Array[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGESHEET;
            } else if ("stream".equalsIgnoreCase(extype)) {
                exporter_Array[0] = new StreamExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                exportType_Array[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
            } else {
                exporter_Array[0] = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                exportType_Array[0] = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
            }
        }
    }

    /*
     * 得到图片类型
     */
    private static DeclareRecordType getImageExportType(HttpServletRequest request) {
        // The array order fixes the default: index 0, PNG, is returned when extype is null or
        // matches no type string; the comparison ignores case, and the first match wins.
        DeclareRecordType[] exportTypeArray = new DeclareRecordType[] {DeclareRecordType.EXPORT_TYPE_IMAGE_PNG, DeclareRecordType.EXPORT_TYPE_IMAGE_JPG, DeclareRecordType.EXPORT_TYPE_IMAGE_GIF, DeclareRecordType.EXPORT_TYPE_IMAGE_BMP,
                DeclareRecordType.EXPORT_TYPE_IMAGE_WBMP};
        //默认png
        int index = 0;
        String extype = WebUtils.getHTTPRequestParameter(request, "extype");
        if (extype != null) {
            for (int i = 0; i < exportTypeArray.length; i++) {
                if (extype.equalsIgnoreCase(exportTypeArray[i].getTypeString())) {
                    index = i;
                    break;
                }
            }
        }
        return exportTypeArray[index];
    }
}
