package com.fr.io.importer;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.report.TemplateReport;
import com.fr.report.report.WriteECReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fills a report being written from an uploaded Excel book: each sheet of the report takes the
 * values of the Excel sheet at the same place (by index, or by name when names are checked) into
 * its cells that have an editor, then calculates its formulas again over them.
 */
public class ExcelReportImporter {

    private ExcelReportImporter() {
    }

    /**
     * @param writeBook      the calculated book being written
     * @param contextBook    the template it was calculated from
     * @param excelBook      the uploaded Excel file read as a book
     * @param parameters     the parameters of the calculation
     * @param checkSheetName whether each report sheet must find an Excel sheet of its own name
     */
    public static void importExcel2Book(WriteWorkBook writeBook, FineBook contextBook, TemplateWorkBook excelBook,
                                        Map parameters, boolean checkSheetName) throws Exception {
        // A missing book is reported as an import error rather than a null pointer.
        if (writeBook == null || excelBook == null) {
            throw new WriteExcelImportException("nothing to import");
        }
        for (int i = 0; i < writeBook.getReportCount(); i++) {
            // A null sheet leaves that report as it is. This only happens when sheets are matched
            // by index and the Excel file has fewer sheets.
            TemplateReport excelSheet = findSheet(writeBook, i, excelBook, checkSheetName);
            if (excelSheet == null) {
                continue;
            }
            importSheet(writeBook.getWriteReport(i), excelSheet, parameters);
        }
    }

    private static TemplateReport findSheet(WriteWorkBook writeBook, int index, TemplateWorkBook excelBook,
                                            boolean checkSheetName) throws WriteExcelImportException {
        if (!checkSheetName) {
            return index < excelBook.getReportCount() ? excelBook.getTemplateReport(index) : null;
        }
        String name = writeBook.getReportName(index);
        // The first Excel sheet of an equal name is used. A report with no match stops the whole
        // import.
        for (int k = 0; k < excelBook.getReportCount(); k++) {
            if (ComparatorUtils.equals(name, excelBook.getReportName(k))) {
                return excelBook.getTemplateReport(k);
            }
        }
        throw new WriteExcelImportException("The Excel file has no sheet named \"" + name + "\".");
    }

    private static void importSheet(WriteECReport report, TemplateReport excelSheet, Map parameters) throws Exception {
        // Excel sheets that aren't element cases fill nothing.
        if (!(excelSheet instanceof com.fr.report.elementcase.ElementCase)) {
            return;
        }
        com.fr.report.elementcase.ElementCase excel = (com.fr.report.elementcase.ElementCase) excelSheet;
        // Only cells with an editor that aren't deleted take values. They are gathered before any
        // value is changed.
        List<CellElement> editable = new ArrayList<CellElement>();
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof WriteCellElement && ((WriteCellElement) o).getWidget() != null && !((WriteCellElement) o).isDel()) {
                editable.add((CellElement) o);
            }
        }
        for (CellElement ce : editable) {
            // A cell absent from the Excel sheet gives null, which clears the report cell.
            CellElement from = excel.getCellElement(ce.getColumn(), ce.getRow());
            Object value = from == null ? null : from.getValue();
            // A formula brings in its result, not its expression.
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            WriteCellElement wc = (WriteCellElement) ce;
            // The value from before the first import is kept as the original. Later imports don't
            // overwrite it.
            if (wc.getOriValue() == com.fr.stable.Constants.INIT_NULL) {
                wc.setOriValue(ce.getValue());
            }
            ce.setValue(value);
        }
        // the formulas once over all the imported values
        report.recalculate(null, parameters);
    }
}
