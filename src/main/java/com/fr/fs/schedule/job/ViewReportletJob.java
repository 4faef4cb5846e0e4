package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.web.WebletException;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Job of a view task (showType 1): computes the reportlet once per parameter record, saves each
 * result (.cpr and the chosen formats) in the task's folder for this fire time with info.xml,
 * makes the .cpr a file entry of the output's folder (linked to the output), then mails,
 * uploads or prints the files.
 */
public class ViewReportletJob extends ReportletJob {

    private static final int SHOWTYPE = 1;

    protected ViewScheduleSavedInfo viewScheduleSavedInfo;
    protected File saveDirectory;
    protected List attachFileList;

    protected int getShowType() {
        return SHOWTYPE;
    }

    /**
     * The book of one record.
     */
    protected ResultWorkBook executeBook(TemplateWorkBook tplBook, Map map) {
        return tplBook.execute(map, ActorFactory.getActor("page"));
    }

    protected void executeReport() {
        attachFileList = new ArrayList();
        record_list = new ArrayList();
        arrayParaList = new ArrayList();
        // The path's last segment without its extension, e.g. "sales/month.cpt" gives "month".
        String reportName = reportPath.substring(reportPath.lastIndexOf("/") + 1, reportPath.lastIndexOf("."));
        ScheduledOutput output = scheduleTask.getScheduledOutput();
        // The folder depends on the task name and this fire time.
        saveDirectory = ScheduleUtils.getTaskTimeDirFile(output.getFileRepository(), scheduleTask.getName(), scheduledFireTime);
        try {
            File template = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath}));
            // A missing template ends the job before any folder is made.
            if (!template.exists()) {
                log.error("[Schedule] Not found reportlet: " + reportPath);
                return;
            }
            reportlet = EngineModuleFactory.generateReportlet(reportPath);
            StableUtils.mkdirs(saveDirectory);
            // Fills record_list and arrayParaList from the task's parameters; each record_list
            // item is the parameter map of one run.
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(getShowType());
            if (!arrayParaList.isEmpty()) {
                viewScheduleSavedInfo.setFArrayParameters((Parameter[]) arrayParaList.toArray(new Parameter[arrayParaList.size()]));
            }
            // The array parameters' names go into each result's file name.
            String[] parameterNames = new String[arrayParaList.size()];
            for (int i = 0; i < parameterNames.length; i++) {
                parameterNames[i] = ((Parameter) arrayParaList.get(i)).getName();
            }
            for (int i = 0; i < record_list.size(); i++) {
                Map map = (Map) record_list.get(i);
                TemplateWorkBook tplBook = null;
                try {
                    // A WebletException leaves tplBook null, which ends the whole job below.
                    tplBook = reportlet.createReport(new RecordRequest(map));
                } catch (WebletException e) {
                    log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
                }
                // One record without a template stops the remaining records and skips info.xml and
                // delivery.
                if (tplBook == null) {
                    log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportPath));
                    return;
                }
                // Formulas in the book read this record's parameters through the thread's name
                // space.
                Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(map));
                ResultWorkBook book = executeBook(tplBook, map);
                // A failed check stops the job; files of earlier records stay saved but are not
                // delivered.
                if (!checkExecuteFormula(map, book)) {
                    return;
                }
                // The index i keeps each record's file names apart.
                String newReportName = ScheduleUtils.createOutputReportName(reportName, i, parameterNames);
                File[] files = output.exportAnalyReportFiles(book, newReportName, saveDirectory);
                dealWithInfo(files, map, output);
                mailContext(output, book, map);
            }
            // info.xml is written only after every record got through; the stream is closed even
            // when writing fails.
            FileOutputStream out = new FileOutputStream(new File(saveDirectory, "info.xml"));
            try {
                BaseXMLUtils.writeXMLFile(out, viewScheduleSavedInfo);
            } finally {
                out.close();
            }
            // Only non-.cpr files are delivered; the .cpr files became file entries.
            DoFileActionJob.doFileAction(scheduleTask, attachFileList);
            log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " has finished!");
        } catch (Exception e) {
            dealWithException(e);
        }
    }

    /**
     * The mails of the output fill the ${...} of their subject and body from the record's parameters and the book's cells.
     */
    private static void mailContext(ScheduledOutput output, ResultWorkBook book, Map map) {
        // An empty action list is filled from the output first, so its mails are there to take the
        // book.
        if (output.getOutputFileActionList().size() == 0) {
            output.synFileActionList();
        }
        // Only mail actions take the book and parameters; other actions are left as they are.
        for (Object action : output.getOutputFileActionList()) {
            if (action instanceof EmailNotification) {
                ((EmailNotification) action).setBook(book);
                ((EmailNotification) action).setParameters(map);
            }
        }
    }

    /**
     * Records the files of a record: the names in info.xml, the .cpr as a file entry linked to the
     * output, the others as attachments.
     */
    protected void dealWithInfo(File[] files, Map map, ScheduledOutput output) {
        String msg = Inter.getLocText("CPR_SUCESS");
        // A positive count means this run is a restart; the log notes how many.
        if (scheduleTask.getCounts() > 0) {
            msg += ScheduleLogUtils.combineByBrackets("RESTART", Integer.valueOf(scheduleTask.getCounts()));
        }
        log.scheduleInfo(scheduleTask.getName(), msg);
        // Reset on the first record saved.
        scheduleTask.setCounts(0);
        for (int i = 0; i < files.length; i++) {
            viewScheduleSavedInfo.addMapTemplateFileName(map, files[i].getName());
            // Every file's name goes into info.xml, whatever its type.
            if (files[i].getName().endsWith(".cpr")) {
                linkFileEntry(files[i], output);
            } else {
                attachFileList.add(files[i]);
            }
        }
    }

    private void linkFileEntry(File cpr, ScheduledOutput output) {
        try {
            // The output's base name, when set, names the entry; otherwise the file's own name
            // does.
            String name = output.getBaseName() == null ? cpr.getName() : output.getBaseName();
            FileEntry entry = new FileEntry(name, output.getDescription(), cpr.getAbsolutePath());
            entry.setParentId(output.getFolderEntryId());
            // The entry is saved first because the link needs its new id; each save uses a session
            // of its own.
            long entryId = ScheduleContext.createDAOSession().save(entry);
            ScheduleContext.createDAOSession().save(new ScheduleLinkOutput(output.getId(), entryId));
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * A request answering parameter look-ups from one record.
     */
    private static class RecordRequest implements ReportletRequest {
        private final Map map;

        RecordRequest(Map map) {
            this.map = map;
        }

        /**
         * Unknown names give null.
         */
        public Object getParameter(String name) {
            return map.get(name);
        }
    }
}
