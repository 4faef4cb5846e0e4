/*
 * Runs a scheduled analysis-report task. For each parameter record it builds the template,
 * executes it into an AnalyWorkBook, checks the task's execute formula and exports the result
 * files into a directory named by task and fire time. dealWithInfo registers every exported file
 * name in the shared ViewScheduleSavedInfo and collects files that do not end in .cpr into
 * attachFileList. After the last record, that info is written to info.xml and the attachments go
 * to DoFileActionJob.doFileAction. An exception thrown inside the main try block goes to the
 * inherited dealWithException, which logs it and reschedules the task.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyReportletJob extends ReportletJob {

    /**
     * Rebuilt in each executeReport call and filled per record by dealWithInfo, then serialized
     * once to info.xml.
     */
    private ViewScheduleSavedInfo viewScheduleSavedInfo;
    /**
     * Per-task, per-fire-time output folder; both the exported files and info.xml are written
     * here.
     */
    private File saveDirectory;
    private static final int SHOWTYPE = 2;
    /**
     * Exported files not ending in .cpr, gathered across all records of one run and handed to the
     * file actions.
     */
    private List attachFileList;

    /**
     * Returns early without writing info.xml or running file actions when the template file is
     * missing, a record's template cannot be created, or the execute formula says to skip.
     */
    protected void executeReport(){
        // Reset at the start so a run never carries over records, attachments or array parameters
        // from earlier state.
        attachFileList = new ArrayList();
        record_list = new ArrayList();
        arrayParaList = new ArrayList();

        // Takes the text between the last "/" and the last ".": for "sales/monthly.cpt" this gives
        // "monthly". This line runs before the try block.
        String reportName = reportPath.substring(reportPath.lastIndexOf("/")+1, reportPath.lastIndexOf("."));
        saveDirectory = ScheduleUtils.getTaskTimeDirFile(scheduleTask.getScheduledOutput().getFileRepository(), scheduleTask.getName(), scheduledFireTime);

        // The directory is created before the existence check on the template, so it exists even
        // when that check ends the run.
        if (!saveDirectory.exists()) {
            StableUtils.mkdirs(saveDirectory);
        }

        try {
            reportlet = EngineModuleFactory.generateReportlet(reportPath);

            // The template is looked up on disk under the current environment's "reportlets"
            // folder.
            File f = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath}));

            if(!f.exists()){
                log.error("[Schedule] Not found reportlet: " + reportPath);
                return;
            }

            // Fills record_list with the parameter maps that each drive one report run, and
            // arrayParaList with the array parameters.
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);

            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(SHOWTYPE);
            if (!arrayParaList.isEmpty()) {
                viewScheduleSavedInfo.setFArrayParameters((Parameter[]) arrayParaList.toArray(new Parameter[arrayParaList.size()]));
            }

            // These names, together with the record index, feed createOutputReportName for each
            // record's output file name.
            String[] parameterNames = new String[arrayParaList.size()];
            int len = parameterNames.length;
            for (int i = 0; i < len; i++){
                parameterNames[i] = ((Parameter) arrayParaList.get(i)).getName();
            }

            // Starts empty and is reassigned with each record's exported files below.
            File[] fileList = new File[0];
            int listSize = record_list.size();
            for (int i = 0; i < listSize; i++){
                Map map = (Map)record_list.get(i);
                TemplateWorkBook tplBook = null;
                try {
                    // After a WebletException tplBook stays null, so the check below logs again
                    // and ends the whole run, not just this record.
                    tplBook = reportlet.createReport(new ScheduleReportletRequestImpl(map));
                } catch (WebletException e) {
                    log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
                }
                if (tplBook == null) {
                    log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
                    return;
                }

                // Publishes this record's parameter map as the calculator's thread-saved namespace
                // before the workbook is executed.
                Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(map));

                AnalyWorkBook book = (AnalyWorkBook)tplBook.execute(map, ActorFactory.getActor("view"));

                // A false result stops every remaining record; checkExecuteFormula has already
                // logged the skip and scheduled a restart.
                if (!checkExecuteFormula(map, book)) {
                    return;
                }
                // The index i keeps output names distinct when several records share the same
                // report name.
                String newReportName = ScheduleUtils.createOutputReportName(reportName, i, parameterNames);

                // Overwritten every iteration; dealWithInfo collects each record's attachments
                // for doFileAction below.
                fileList = scheduleTask.getScheduledOutput().exportAnalyReportFiles(book, newReportName, this.saveDirectory);

                dealWithInfo(fileList, map);

            }

            // Written only after every record succeeded, since the early returns above bypass it.
            exportViewScheduleSavedInfo();

            DoFileActionJob.doFileAction(scheduleTask, attachFileList);

            log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " has finished!");

        } catch (Exception e) {
            dealWithException(e);
        }
    }

    /*
     * 处理生成的CPR文件信息
     */
    private void dealWithInfo(File[] fileList, Map map) {
        // Each record logs a success line; a non-zero count means this run is a restart and is
        // appended in brackets.
        String msg = Inter.getLocText("CPR_SUCESS");
        if (scheduleTask.getCounts() > 0) {
            msg += ScheduleLogUtils.combineByBrackets("RESTART", Integer.valueOf(scheduleTask.getCounts()));
        }
        log.scheduleInfo(scheduleTask.getName(), msg);

        // Resetting the count here means later records and runs log as first attempts.
        scheduleTask.setCounts(0);

        int fileArrLen = fileList.length;
        for (int i = 0; i < fileArrLen; i++) {
            // Every exported file, .cpr included, is registered under this record's parameter map.
            viewScheduleSavedInfo.addMapTemplateFileName(map, fileList[i].getName());

            //非CPR文件作为附件记录
            if (!fileList[i].getName().endsWith(".cpr")) {
                attachFileList.add(fileList[i]);
            }
        }
    }

    /**
     * Creates or overwrites info.xml in the output folder with the saved view info.
     */
    private void exportViewScheduleSavedInfo()
            throws FileNotFoundException {
        FileOutputStream out = new FileOutputStream(new File(this.saveDirectory, "info.xml"));
        BaseXMLUtils.writeXMLFile(out, this.viewScheduleSavedInfo);
    }

    /**
     * Adapts one record's parameter map to a ReportletRequest so createReport can read parameters
     * by name straight from that map.
     */
    private static class ScheduleReportletRequestImpl implements ReportletRequest {

        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            super();
            this.map = map;
        }

        public Object getParameter(String name) {
            return this.map.get(name);
        }
    }
}
