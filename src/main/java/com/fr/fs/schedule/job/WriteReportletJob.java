package com.fr.fs.schedule.job;

import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.web.request.ReportletRequest;

import java.util.ArrayList;
import java.util.Map;

/**
 * Job of a write task (showType 0): computes the reportlet in write (fill-in) mode once per
 * parameter record; with an output, the results are saved and delivered as a view task's are.
 */
public class WriteReportletJob extends ViewReportletJob {

    private static final int SHOWTYPE = 0;

    protected int getShowType() {
        return SHOWTYPE;
    }

    /**
     * Write mode makes a fill-in book instead of a paged one.
     */
    protected ResultWorkBook executeBook(TemplateWorkBook tplBook, Map map) {
        return tplBook.execute4Write(map);
    }

    protected void executeReport() {
        if (scheduleTask.getScheduledOutput() == null) {
            // no output: only the write book is computed for each record
            computeOnly();
            return;
        }
        super.executeReport();
    }

    /**
     * No folder, info.xml or delivery here; each record's book is only computed and checked.
     */
    private void computeOnly() {
        try {
            record_list = new ArrayList();
            arrayParaList = new ArrayList();
            reportlet = EngineModuleFactory.generateReportlet(reportPath);
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);
            for (int i = 0; i < record_list.size(); i++) {
                final Map map = (Map) record_list.get(i);
                // final so the request can read this record's map.
                TemplateWorkBook tplBook = reportlet.createReport(new ReportletRequest() {
                    public Object getParameter(String name) {
                        return map.get(name);
                    }
                });
                ResultWorkBook book = executeBook(tplBook, map);
                // A failed check stops at that record, without the success log.
                if (!checkExecuteFormula(map, book)) {
                    return;
                }
            }
            log.scheduleInfo(scheduleTask.getName(), ScheduleLogUtils.combineByColon(
                    "Reporting-Schedule-Action", Inter.getLocText("Successfully")));
        } catch (Exception e) {
            dealWithException(e);
        }
    }
}
