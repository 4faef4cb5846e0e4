/*
 * saveData merges edits posted in editReportXML into the session's shown workbook. It parses the
 * XML into a temporary PageRWorkBook and matches each parsed report to an analysis report by
 * treating the report name as an integer index. Each edited cell then checks its value and style
 * against the analysis cell at the same column and row.
 */
package com.fr.web.core.action2;

import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.report.cell.EditCellCaseCreator;
import com.fr.report.report.AnalyECReport;
import com.fr.report.report.ECReport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 存放公用的保存数据方法
 *
 */
public abstract class ReportSaveHelper {
    /**
     * 保存数据
     * @param infor sessionIDInfor
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    protected void saveData(ReportSessionIDInfor infor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 编辑后的Data
        String reportXML = WebUtils.getHTTPRequestParameter(req, "editReportXML");
        // A missing or empty editReportXML leaves the workbook untouched.
        if(reportXML != null && reportXML.length() > 0) {
            // The XML text is encoded as UTF-8 bytes so that readStream can parse it from memory.
            ByteArrayInputStream bais = new ByteArrayInputStream((reportXML).getBytes("UTF-8"));
            PageRWorkBook tempPageRW = new PageRWorkBook();
            tempPageRW.readStream(bais);

            AnalyWorkBook workBook = (AnalyWorkBook) infor.getWorkBook2Show();
            int reportCount = tempPageRW.getReportCount();
            for(int i = 0 ; i < reportCount; i++) {
            	ECReport report = (ECReport) tempPageRW.getReport(i);
            	// Report names must be integer strings; Integer.valueOf throws
            	// NumberFormatException otherwise.
            	AnalyECReport analyReport = (AnalyECReport)workBook.getAnalyReport(Integer.valueOf(tempPageRW.getReportName(i)));
                
                Iterator cIt = report.cellIterator();
                while(cIt.hasNext()) {
                    // Every parsed cell is cast to EditCellELement, so a cell of any other type
                    // raises ClassCastException.
                    EditCellCaseCreator.EditCellELement element = (EditCellCaseCreator.EditCellELement)cIt.next();
                    element.checkDirtyValueAndStyle(analyReport.getAnalyCellElement(element.getColumn(), element.getRow()), analyReport);
                }
            }
        }
    }
}
