package com.fr.write.web.excel;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.action2.ProgressTracker;
import com.fr.web.utils.WebUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads an Excel file (.xls or .xlsx) uploaded to fill a written report: the request's body is
 * multipart/form-data holding the file (or the file itself); every sheet becomes a sheet of cells
 * with the Excel values (numbers, text, dates, booleans; a formula gives its cached value).
 */
public class WebExcelUtils {

    private WebExcelUtils() {
    }

    /**
     * An upload that holds no Excel file that can be read; the message is the answer to the page.
     */
    public static class ExcelUploadException extends Exception {
        private static final long serialVersionUID = 1L;

        public ExcelUploadException(String message) {
            super(message);
        }

        public ExcelUploadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res) throws Exception {
        return dealWithUploadExcel(req, res, null);
    }

    /**
     * As above; the map may hold the progress tracker of a batch submit (ProgressTracker.processTag),
     * which is moved on a step per sheet read.
     */
    public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res, Map cache) throws Exception {
        // Both an empty body and a multipart body with no file part end here as null; an empty
        // file part ends here as a zero-length array.
        byte[] file = uploadedFile(req);
        if (file == null || file.length == 0) {
            throw new ExcelUploadException("No Excel file uploaded");
        }
        // Without a cache, or without a tracker in it, no progress is reported.
        ProgressTracker tracker = cache == null ? null : (ProgressTracker) cache.get(ProgressTracker.processTag);
        return excel2WorkBook(new ByteArrayInputStream(file), tracker);
    }

    /**
     * The workbook of an Excel stream: one WorkSheet per sheet (same names), merged regions as
     * spanned cells.
     */
    public static TemplateWorkBook excel2WorkBook(InputStream in, ProgressTracker tracker) throws Exception {
        Workbook excel;
        try {
            // Any failure to open the file is turned into an ExcelUploadException, whose message
            // the page shows.
            excel = WorkbookFactory.create(in);
        } catch (Exception e) {
            throw new ExcelUploadException("Not an Excel file: " + e.getMessage(), e);
        }
        WorkBook book = new WorkBook();
        if (tracker != null) {
            // The count is the number of sheets; after each sheet the index is set to s + 1, so it
            // reaches the count after the last one.
            tracker.setLevel3Count(excel.getNumberOfSheets());
        }
        for (int s = 0; s < excel.getNumberOfSheets(); s++) {
            Sheet sheet = excel.getSheetAt(s);
            WorkSheet ws = new WorkSheet();
            for (Row row : sheet) {
                for (Cell cell : row) {
                    Object value = cellValue(cell, cell.getCellTypeEnum());
                    // Blank, empty-text and error cells add no element, so the sheet holds only
                    // cells with values.
                    if (value == null) {
                        continue;
                    }
                    // Only the top-left cell of a merged region gets its span; any value that POI
                    // reports in the region's other cells keeps {1, 1}.
                    int[] span = span(sheet, cell.getRowIndex(), cell.getColumnIndex());
                    ws.addCellElement(new DefaultTemplateCellElement(cell.getColumnIndex(), cell.getRowIndex(), span[0], span[1], value));
                }
            }
            // Sheets keep their Excel names and order.
            book.addReport(excel.getSheetName(s), ws);
            if (tracker != null) {
                tracker.setLevel3Index(s + 1);
            }
        }
        return book;
    }

    private static Object cellValue(Cell cell, CellType type) {
        switch (type) {
            case NUMERIC:
                // A date-formatted number is read as a Date, not as the day serial.
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double d = cell.getNumericCellValue();
                // A whole number that fits in an int becomes an Integer: 3.0 gives 3. 2.5, or 3e9
                // (too big for an int), stays a Double.
                if (d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE) {
                    return Integer.valueOf((int) d);
                }
                return Double.valueOf(d);
            case STRING:
                String text = cell.getStringCellValue();
                // An empty string counts as no value, so the cell is skipped.
                return text == null || text.length() == 0 ? null : text;
            case BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            case FORMULA:
                // The cached result type is a value type, so the recursion goes only one level
                // down. The formula itself is not recalculated.
                return cellValue(cell, cell.getCachedFormulaResultTypeEnum());
            default:
                return null;
        }
    }

    // {columnSpan, rowSpan} of the merged region starting at the cell; {1, 1} otherwise
    private static int[] span(Sheet sheet, int row, int column) {
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            CellRangeAddress r = sheet.getMergedRegion(i);
            // Example: a merged B2:D3 starting at this cell gives {3, 2}.
            if (r.getFirstRow() == row && r.getFirstColumn() == column) {
                return new int[]{r.getLastColumn() - r.getFirstColumn() + 1, r.getLastRow() - r.getFirstRow() + 1};
            }
        }
        return new int[]{1, 1};
    }

    /**
     * The bytes of the first file part of a multipart/form-data body, or the whole body when the
     * request isn't multipart; null for an empty body.
     */
    static byte[] uploadedFile(HttpServletRequest req) throws Exception {
        byte[] body = req.getInputStream().readAllBytes();
        String contentType = req.getContentType();
        // The check ignores case; a request with no content type counts as a bare file.
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return body.length == 0 ? null : body;
        }
        for (Map.Entry<String, byte[]> part : WebUtils.multipartParts(contentType, body)) {
            // The first part whose key carries a filename is the file; plain form fields are
            // passed over.
            if (part.getKey().toLowerCase().contains("filename=")) {
                return part.getValue();
            }
        }
        // A multipart body with no file part gives null.
        return null;
    }
}
