package com.fr.write.web.excel;

import com.fr.main.TemplateWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.stable.fun.Service;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * An .xls uploaded as multipart/form-data to the servlet is read into a workbook: sheet names,
 * text, whole numbers and merged cells; a body that is no Excel file is refused.
 */
public class WebExcelUtilsTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start();
        // Puts dealWithUploadExcel behind op=test_excel, so it reads a real multipart request. The
        // answer is sheet name|A2|type:B2|C1:column span.
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "test_excel";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
                String answer;
                try {
                    TemplateWorkBook book = WebExcelUtils.dealWithUploadExcel(req, res);
                    AbstractElementCase sheet = (AbstractElementCase) book.getReport(0);
                    // getCellElement takes the column, then the row: (2, 0) is C1.
                    CellElement total = sheet.getCellElement(2, 0);
                    answer = book.getReportName(0) + "|" + sheet.getCellElement(0, 1).getValue() + "|"
                            + sheet.getCellElement(1, 1).getValue().getClass().getSimpleName() + ":" + sheet.getCellElement(1, 1).getValue()
                            + "|" + total.getValue() + ":" + total.getColumnSpan();
                } catch (WebExcelUtils.ExcelUploadException e) {
                    // Only the upload's own refusal becomes an answer; other exceptions fail the
                    // request.
                    answer = "refused";
                }
                res.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
            }
        }});
    }

    private static String post(byte[] file) throws Exception {
        // The port the connector actually bound.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/WebReport/ReportServer?op=test_excel").openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A text part comes ahead of the file, so the upload has to pick the part with a filename.
        // ISO-8859-1 turns each char into one byte.
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"sales.xls\"\r\n"
                + "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(file);
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.ISO_8859_1));
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // HttpURLConnection throws here on an error status, which fails the test.
        return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadedXlsBecomesAWorkBook() throws Exception {
        HSSFWorkbook xls = new HSSFWorkbook();
        Sheet sheet = xls.createSheet("sales");
        Row head = sheet.createRow(0);
        head.createCell(0).setCellValue("Region");
        head.createCell(1).setCellValue("Amount");
        head.createCell(2).setCellValue("Total");
        // C1 merged with D1, which must come back as a column span of 2.
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 2, 3));
        Row row = sheet.createRow(1);
        row.createCell(0).setCellValue("East");
        row.createCell(1).setCellValue(300);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        xls.write(file);

        // 300 was written as a double and must come back as an Integer, and "not an excel file"
        // must be refused.
        assertEquals("sales|East|Integer:300|Total:2", post(file.toByteArray()));
        assertEquals("refused", post("not an excel file".getBytes(StandardCharsets.ISO_8859_1)));
    }
}
