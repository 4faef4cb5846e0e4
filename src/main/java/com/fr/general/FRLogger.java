/*
 * Wraps a java.util.logging logger named "FineReport" in a shared instance that both prints to the
 * console and keeps records in memory. Each record published through its console handler is
 * timestamped and appended to a global synchronized list. It is also appended to the list of
 * whichever registered user name the current thread set through setThreadLocal. The error,
 * schedule and SAP-sync calls log first and then pass a record, with the stack trace printed to
 * text, to the current RecordManager. That manager is a NoRecordManager until initRecord swaps in
 * a real one. createParamString is a static helper that renders a parameter map sorted by key.
 */
package com.fr.general;

import com.fr.stable.BaseSessionFilterParameterManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logger of FineReport.
 *
 */
public class FRLogger {

    /**
     * Read once at class load; createParamString drops any map entry whose key appears in this
     * list.
     */
    private static final List<String> EXPECT_PARAM = Arrays.asList(BaseSessionFilterParameterManager.getFilterParameters());

    /**
     * Created lazily by getLogger; the public constructor can still build other instances, each
     * adding its own console handler to the same named logger.
     */
    private static FRLogger logger = null;

    /**
     * Every record published by this instance's handler, paired with its publish time;
     * synchronized because publish can run on any thread that logs.
     */
    private List<LogRecordTime> recorders = Collections.synchronizedList(new ArrayList<LogRecordTime>());

    /**
     * Maps a user name to the list of records captured while that name was set on the logging
     * thread; raw types, accessed inside methods synchronized on this object.
     */
    private HashMap usersLogRecords = new HashMap();

    /**
     * Static, so the user name is per thread but shared by every FRLogger instance.
     */
    private static ThreadLocal<String> threadLocal = new ThreadLocal<String>();

    protected Logger LOGGER;

    private RecordManager recordManager = new NoRecordManager();

    /**
     * Tracks whether the last level change came from the designer; setLogLevel uses it to let one
     * designer-set level survive a single non-designer call.
     */
    private boolean isForDesigner = false;

    private static Comparator entryNameComparator = new EntryNameComparator();

    public static FRLogger getLogger() {
        if (logger == null) {
            logger = new FRLogger();
        }
        return logger;
    }

    /**
     * Starts at ERROR and turns off parent handlers, so records are printed only through the
     * handler added here and not again by the root logger's handlers.
     */
    public FRLogger() {
        LOGGER = Logger.getLogger("FineReport");
        LOGGER.setLevel(FRLogLevel.ERROR);
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new ConsoleHandler() {

            @Override
            public void publish(LogRecord record) {
                // Clears the caller class name before the record is stored and printed.
                record.setSourceClassName("");
                Date currentDate = new Date();
                LogRecordTime lr = new LogRecordTime(currentDate, record);
                recorders.add(lr);
                // Goes into a per-user list only if the name set on this thread matches a
                // registered key; a thread that never called setThreadLocal passes null.
                addRecordToUsers(threadLocal.get(), lr);
                super.publish(record);
            }

        });
    }

    public boolean isRecordOK() {
        return this.getRecordManager().isOK();
    }



    public List getRecorders() {
        return recorders;
    }

    /**
     * Linear scan over the keys using ComparatorUtils.equals; since keys are unique, the record is
     * appended to at most one list.
     */
    public synchronized void addRecordToUsers(String userName, LogRecordTime lr) {
        Iterator users = usersLogRecords.keySet().iterator();
        while (users.hasNext()) {
            String user = (String) users.next();
            if (ComparatorUtils.equals(user, userName)) {
                List recorders = (List) usersLogRecords.get(user);
                recorders.add(lr);
            }
        }
    }

    /**
     * Does nothing for a user who is already registered, so that user's existing records are kept.
     */
    public synchronized void registLoggger(String user) {
        if (usersLogRecords.containsKey(user)) {
            return;
        }
        usersLogRecords.put(user, new ArrayList());
    }

    /**
     * Empties the list but keeps the registration, so records keep accumulating afterwards.
     */
    public synchronized void clearPrintedLogRecords(String user) {
        if (!usersLogRecords.containsKey(user)) {
            return;
        }
        List list = (List) usersLogRecords.get(user);
        list.clear();
    }

    public synchronized void unRegistLogger(String user) {
        if (!usersLogRecords.containsKey(user)) {
            return;
        }
        usersLogRecords.remove(user);
    }

    /**
     * Unlike registLoggger, registers an unknown user on the spot; returns the stored list itself,
     * the same one that publish appends to.
     */
    public synchronized List getUserLogRecords(String user) {
        if (!usersLogRecords.containsKey(user)) {
            usersLogRecords.put(user, new ArrayList());
        }
        return (List) usersLogRecords.get(user);
    }

    /**
     * Later error, schedule and SAP-sync records go to rm until closeRecord reverts to a
     * NoRecordManager.
     */
    public void initRecord(RecordManager rm) {
        this.recordManager = rm;
    }

    public void closeRecord() {
        this.recordManager = new NoRecordManager();
    }

    public void addLogHandler(Handler handler) {
        LOGGER.addHandler(handler);
    }

    public void setLogLevel(Level level) {
        this.setLogLevel(level, false);
    }

    /**
     * Example: setLogLevel(INFO, true) then setLogLevel(SEVERE) leaves the level at INFO but
     * resets the flag, so a second setLogLevel(SEVERE) does take effect.
     */
    public void setLogLevel(Level level, boolean forDesigner) {
        if(!this.isForDesigner || forDesigner){
            LOGGER.setLevel(level);
        }
        this.isForDesigner = forDesigner;

    }

    public Level getLogLevel() {
        return LOGGER.getLevel();
    }

    public boolean isLoggable(Level level) {
        return LOGGER.isLoggable(level);
    }

    /**
     * Sets the name that publish uses to choose the per-user list for records logged on the
     * calling thread.
     */
    public void setThreadLocal(String user) {
        synchronized (this) {
            threadLocal.set(user);
        }
    }

    public String getThreadLocal() {
        return (String) threadLocal.get();
    }

    public void close() {
        removeHandlers(LOGGER);
        LOGGER = null;
    }

    /**
     * Removes and closes each handler; an exception from close is swallowed so the remaining
     * handlers are still removed.
     */
    private void removeHandlers(Logger log) {
        Handler handlers[] = log.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            Handler h = handlers[i];
            log.removeHandler(h);
            try {
                h.close();
            } catch (Exception e) {

            }
        }
    }

    public void debug(String msg) {
        LOGGER.log(FRLogLevel.DEBUG, msg);
    }

    public void info(String message) {
        info(message, FRLogLevel.INFO);
    }

    /**
     * Same as info but logged at FRLogLevel.SEVERE.
     */
    public void infoWithServerLevel(String message) {
        info(message, FRLogLevel.SEVERE);
    }

    private void info(String message, Level level) {
        LOGGER.log(level, message);
    }

    /**
     * 记录日志.
     *
     * @param level   日志级别
     * @param message 日志内容
     */
    public void log(Level level, String message) {
        LOGGER.log(level, message);
    }

    /**
     * 记录日志.
     *
     * @param level   日志级别
     * @param message 日志内容
     * @param e       异常对象
     */
    public void log(Level level, String message, Throwable e) {
        LOGGER.log(level, message, e);
    }

    public void error(String message) {
        error(message, null);
    }

    /**
     * Goes through logAndRecordErrorInfo, so the message is logged and also handed to the
     * RecordManager.
     */
    public void error(String message, Throwable t) {
        error(message, t, FRLogLevel.ERROR);
    }

    public void errorWithServerLevel(String message) {
        error(message, null, FRLogLevel.SEVERE);
    }

    public void errorWithServerLevel(String message, Throwable t) {
        error(message, t, FRLogLevel.SEVERE);
    }

    private void error(String message, Throwable t, Level level) {
        logAndRecordErrorInfo(message, t, level);
    }


    public void scheduleInfo(String source, String message) {
        scheduleInfo(source, message, (String) null);
    }

    public void scheduleError(String source, String message, Throwable t) {
        scheduleError(source, message, t, null);
    }

    public void scheduleInfo(String source, String message, String extra) {
        logAndRecordScheduleInfo(source, message, null, FRLogLevel.INFO, extra);
    }

    public void scheduleError(String source, String message, Throwable t, String extra) {
        logAndRecordScheduleInfo(source, message, t, FRLogLevel.ERROR, extra);
    }


    /**
     * Both branches log at the given level; the recorded type depends only on whether a throwable
     * is present, not on the level.
     */
    private void logAndRecordScheduleInfo(String source, String message, Throwable t, Level level, String extra) {
        // 8 = schedule error, 7 = schedule info
        int type;
        if (t != null) {
            type = 8;
            LOGGER.log(level, message, t);
        } else {
            type = 7;
            LOGGER.log(level, message);
        }

        recordScheduleInfo(source, (short) type, message, t, extra);
    }


    public void sapSynInfo(String source, String message) {
        sapSynInfo(source, message, null);
    }

    public void sapSynInfo(String source, String message, String extra) {
        logAndRecordSAPSynInfo(source, message, null, FRLogLevel.INFO, extra);
    }

    public void sapSynError(String source, String message, Throwable t) {
        sapSynError(source, message, t, null);
    }

    public void sapSynError(String source, String message, Throwable t, String extra) {
        logAndRecordSAPSynInfo(source, message, t, FRLogLevel.ERROR, extra);
    }

    private void logAndRecordSAPSynInfo(String source, String message, Throwable t, Level level, String extra) {
        // 10 = SAP sync error, 9 = SAP sync info
        int type;
        if (t != null) {
            type = 10;
            LOGGER.log(level, message, t);
        } else {
            type = 9;
            LOGGER.log(level, message);
        }

        recordScheduleInfo(source, (short) type, message, t, extra);
    }

    /**
     * The extra argument fills the usId slot of the seven-argument overload, and the SQL content
     * comes from FRLogManager. Failures while recording are logged, not thrown, so the caller's
     * logging call does not fail.
     */
    private void recordScheduleInfo(String source, short type, String message, Throwable t, String extra) {
        try {
            String throwableInfo = null;
            if (t != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                pw.close();
                throwableInfo = sw.toString();
            }
            recordScheduleInfo(source, type, null, message, throwableInfo, extra, FRLogManager.getDeclareSQLContent());
            //记录进入recordmanager
        } catch (Exception ex) {
            String ms = "Log Error when recordErrorInfo : " + ex.getMessage();
            LOGGER.log(FRLogLevel.ERROR, ms, ex);
        }
    }


    /**
     * Walks the whole cause chain, so when several LogPackedExceptions are nested the deepest
     * one's declare and duration win. Example: t wraps A, which wraps B, both packed: B's values
     * are used. With none found, it falls back to FRLogManager's current declare and session.
     */
    private void logAndRecordErrorInfo(String message, Throwable t, Level level) {

        LogDeclare declare = null;
        LogDuaration duaration = null;
        boolean fromPack = false;
        for (Throwable temp = t; temp != null; temp = temp.getCause()) {
            if (temp instanceof LogPackedException) {
                fromPack = true;
                LogPackedException logPack = (LogPackedException) temp;
                declare = logPack.getLogDeclare();
                duaration = logPack.getLogDuaration();
            }
        }

        if (!fromPack) {
            declare = FRLogManager.getCurrentDeclare();
            duaration = FRLogManager.getSession();
        }
        // The record's name is the duration prefix, or a localized label when no duration is
        // known.
        String usedName = null;
        if (duaration != null) {
            usedName = duaration.getDuarationPrefix();
        } else {
            usedName = Inter.getLocText("Error_With_Non_Template");
        }
        String declareInfo = null;
        String sqlContent = "";
        // 6 is the type used when no declare is found. With a declare, the message becomes
        // "<declare content> :\n<message>", and this prefixed text is what gets logged and
        // recorded.
        short type = 6;
        if (declare != null) {
            StringBuffer buffer = new StringBuffer(declare.getDeclareContent());
            buffer.append(" :").append("\n").append(message);
            message = buffer.toString();
            type = declare.getDeclareType();
            declareInfo = declare.getDeclareInfo();
            sqlContent = declare.getSqlInfo();
        }
        // Logging happens before recording and whether or not error recording is enabled.
        loglevel(message, t, level);
        try {
            String throwableInfo = null;
            if (t != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                pw.close();
                throwableInfo = sw.toString();
            }
            recordErrorInfo(usedName, type, declareInfo, message, throwableInfo, sqlContent);//记录进入recordmanager
        } catch (Exception ex) {
            String ms = "Log Error when recordErrorInfo : " + ex.getMessage();
            LOGGER.log(FRLogLevel.ERROR, ms, ex);
        }
    }

    private void loglevel(String message, Throwable t, Level level) {
        if (t != null) {
            LOGGER.log(level, message, t);
        } else {
            LOGGER.log(level, message);
        }
    }


    /**
     * Returns without recording when LogConfig turns error recording off; the schedule variant has
     * no such check. Catching Throwable turns any recorder failure into two warnings.
     */
    private void recordErrorInfo(String usedName, short type, String declareInfo, String message, String throwableInfo, String sqlInfo) {
        if (!LogConfig.getLogConfig().isRecordErr()) {
            return;
        }
        try {
            getRecordManager().recordErrorInfo(usedName, type, declareInfo, message, throwableInfo, sqlInfo);
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            LOGGER.log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    //记录调度日志
    private void recordScheduleInfo(String usedName, short type, String declareInfo, String message, String throwableInfo, String usId, String sqlInfo) {
        try {
            getRecordManager().recordScheduleInfo(usedName, type, declareInfo, message, throwableInfo, usId, sqlInfo);
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            LOGGER.log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    /*
     * name : value[type], sorted by name, filtered parameters skipped
     */
    public static String createParamString(Map param) {
        StringBuffer sb = new StringBuffer();
        if (param != null) {
            Iterator iter = param.entrySet().iterator();
            List paramList = new ArrayList(param.size());
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (EXPECT_PARAM.contains(entry.getKey())) {
                    continue;
                }
                paramList.add(entry);
            }
            Collections.sort(paramList, entryNameComparator);
            iter = paramList.iterator();
            // Despite its name, first turns true after the first entry; from then on each entry is
            // preceded by ", ".
            boolean first = false;
            while (iter.hasNext()) {
                if (!first) {
                    first = true;
                } else {
                    sb.append(", ");
                }
                Map.Entry entry = (Map.Entry) iter.next();
                Object value = entry.getValue();
                sb.append(entry.getKey()).append(" : ").append(value);
                if (value != null) {
                    sb.append("[").append(value.getClass().getName()).append("]");
                }
            }
        }
        return sb.toString();
    }

    public RecordManager getRecordManager() {
        return this.recordManager;
    }


    /**
     * 名称排序
     */
    private static class EntryNameComparator implements Comparator {
        public int compare(Object o, Object s) {
            String s1 = ((Map.Entry) o).getKey().toString();
            String s2 = ((Map.Entry) s).getKey().toString();
            // Compares lowercased key text, so keys differing only in case compare equal and keep
            // their input order because Collections.sort is stable; a null key would throw on
            // toString.
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    }
}
