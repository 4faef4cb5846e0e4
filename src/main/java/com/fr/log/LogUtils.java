package com.fr.log;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.LogConfig;
import com.fr.io.exporter.AppExporter;
import com.fr.stable.AbstractActor;
import com.fr.stable.Actor;
import com.fr.stable.StringUtils;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;

/**
 * Runs the exports and records them, the prints and the executions of the books, in the execution log of the
 * record manager.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Exports the report of the repository's session (its result workbook) with the exporter, declared while
     * it runs (so an error names the template), then records the export and the time it took
     * when the log settings say so.
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out, ReportRepositoryDeal repo, DeclareRecordType type) throws Exception {
        // The repository's session must be a ReportSessionIDInfor; any other kind throws
        // ClassCastException.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) repo.getSessionIDInfor();
        String bookPath = sessionIDInfor.getBookPath();
        Map parameters = sessionIDInfor.getParameterMap4Execute4Consisent();
        FRLogManager.setSession(sessionIDInfor);
        FRLogManager.declareWebWriteStart(bookPath, parameters, type);
        // Timed after the declaration, so the recorded time covers the export alone.
        long begin = System.currentTimeMillis();
        try {
            exporter.export(out, sessionIDInfor.getWorkBook2Show());
        } catch (Exception e) {
            // On failure the wrapped error is thrown and no record is written.
            throw FRLogManager.createLogPackedException(e);
        } finally {
            // Runs even when the export fails, so each declared start gets its end.
            FRLogManager.declareWebWriteEnd();
        }
        if (LogConfig.getLogConfig().isRecordExp()) {
            record(bookPath, type, parameters, System.currentTimeMillis() - begin, FRLogManager.getDeclareSQLContent());
        }
    }

    /**
     * Records that the template was printed (applet, flash or PDF printing), when the log settings say so.
     */
    public static void recordPrintInfo(String bookPath, Map parameters, DeclareRecordType type, SessionIDInfor sessionIDInfor, String sqlInfo) {
        FRLogManager.setSession(sessionIDInfor);
        if (LogConfig.getLogConfig().isRecordPrt()) {
            // Prints are recorded with a time of 0.
            record(bookPath, type, parameters, 0, sqlInfo);
        }
    }

    /**
     * Records that the session's book was executed and the time it took, when its actor's mode is logged; the
     * built-in pages (no path) are not.
     */
    public static void recordExecuteInfo(ReportSessionIDInfor sessionIDInfor, long consume) {
        Actor actor = sessionIDInfor.getActor();
        // Only AbstractActor actors are ever recorded; other Actor kinds are skipped.
        if (StringUtils.isNotBlank(sessionIDInfor.getBookPath()) && actor instanceof AbstractActor
                && ((AbstractActor) actor).shouldRecord()) {
            record(sessionIDInfor.getBookPath(), ((AbstractActor) actor).getRecordType(),
                    sessionIDInfor.getParameterMap4Execute4Consisent(), consume, FRLogManager.getDeclareSQLContent());
        }
    }

    private static void record(String bookPath, DeclareRecordType type, Map parameters, long consume, String sqlInfo) {
        // a failing record manager never breaks an answer already written
        try {
            // The record type is stored as its ordinal, so reordering DeclareRecordType's
            // constants changes what stored records mean.
            FRContext.getLogger().getRecordManager().recordExecuteInfo(bookPath, (short) type.ordinal(),
                    FRLogger.createParamString(parameters), consume, sqlInfo);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }
}
