/*
 * Handles a custom-event request by finding the report session from the sessionID parameter,
 * applying any posted cell edits, and picking a write sheet by index. It then builds a
 * ClassSubmitJob from the posted xmlconf XML and runs it with a calculator that holds that sheet.
 */
package com.fr.web.core.action2;

import com.fr.data.ClassSubmitJob;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLTools;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;

import java.io.ByteArrayInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自定义事件支持
 * 
 *
 */
public class CustomEventAction extends AbstractServiceAction {
    /**
     * process处理
     * @param req 请求
     * @param res 响应
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"));
        Calculator c = Calculator.createCalculator();

        String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
        // Cell edits are applied before the job runs, so the job works on the updated values; an
        // absent or empty reportXML skips this step.
        if (StringUtils.isNotEmpty(reportXML)) {
            new WriteCellCalAction().modifyCellElementValue(infor, req, reportXML);
        }
        String sheetName = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        WriteWorkBook workBook = (WriteWorkBook) infor.getWorkBook2Show();
        // reportIndex must be an integer string: for example "0" selects the first write sheet,
        // and a non-numeric value makes parseInt throw.
        WriteECReport report = workBook.getWriteReport(Integer.parseInt(sheetName));
        // The sheet is stored in the calculator under the DMLReport class key, which is how the
        // job reaches it.
        c.setAttribute(DMLReport.class, report);
        String xmlconf = WebUtils.getHTTPRequestParameter(req, "xmlconf");
        ClassSubmitJob job = new ClassSubmitJob();
        // The xmlconf text is encoded as UTF-8 bytes and parsed into the job's settings before
        // doJob runs.
        XMLTools.readInputStreamXML(job, new ByteArrayInputStream(xmlconf.getBytes("UTF-8")));
        job.doJob(c);
    }

    /**
     * 服务的op
     * @return customevent
     */
    public String actionOP() {
        // This op string is the identifier this action reports for the service.
        return "customevent";
    }
}
