/*
 * Holds the state of one workbook session: a numeric ID, the write and template workbooks, a
 * status code from Status, a creation time, an optional temp file path and a ProgressTracker for
 * progress. Construction marks the session IMPORTED, records the current time and creates a fresh
 * tracker. Setters let callers change the status and swap the workbooks, and finalize deletes the
 * temp file if a path is still set.
 */
package com.fr.web.core.action2;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.StableUtils;

import java.io.File;

public class WorkBookSession {
    private long sessionID = -1;
    private WriteWorkBook workBook = null;
    private TemplateWorkBook templateBook = null;

    /**
     * The -1 defaults for status and createTime are overwritten by the only constructor.
     */
    private int status = -1;
    private long createTime = -1;
    private String tempFilePath = null;

    private ProgressTracker holder;

    /**
     * The parameter named book becomes the write workbook, and the parameter named workBook
     * becomes the template workbook.
     */
    protected WorkBookSession(long id, WriteWorkBook book, TemplateWorkBook workBook) {
        sessionID = id;
        this.workBook = book;
        this.templateBook = workBook;
        status = Status.IMPORTED;
        createTime = System.currentTimeMillis();
        holder = new ProgressTracker();
    }


    public WriteWorkBook getWorkBook() {
        return workBook;
    }

    public void setWorkBook(WriteWorkBook workBook) {
        this.workBook = workBook;
    }

    public int getStatus() {
        return status;
    }

    public long getSessionId() {
        return this.sessionID;
    }

    /**
     * Any code that matches none of UN_INIT through VARIFY_FAIL, including SUBMITED and an
     * out-of-range value such as 7, reads as "SUBMITED".
     */
    public String getStatusText() {
        if (status == Status.UN_INIT) {
            return "UN INIT";
        } else if (status == Status.PROCESSING) {
            return "PROCESSING";
        } else if (status == Status.IMPORTED) {
            return "IMPORTED";
        } else if (status == Status.VARIFY_SUCCESS) {
            return "VARIFY SUCCESS";
        } else if (status == Status.VARIFY_FAIL) {
            return "VARIFY FAIL";
        } else {
            return "SUBMITED";
        }

    }

    /**
     * The codes run from -1 to 4; setStatus accepts any int without checking it.
     */
    public static class Status {
        public static final int UN_INIT = -1;
        public static final int PROCESSING = 0;
        public static final int IMPORTED = 1;
        public static final int VARIFY_SUCCESS = 2;
        public static final int VARIFY_FAIL = 3;
        public static final int SUBMITED = 4;
    }

    public void setStatus(int newStatus) {
        status = newStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long value) {
        createTime = value;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String filePath) {
        this.tempFilePath = filePath;
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return templateBook;
    }

    public void setTemplateWorkBook(TemplateWorkBook workBook) {
        this.templateBook = workBook;
    }

    public ProgressTracker getHolder() {
        return this.holder;
    }

    public int getHolderCount() {
        // Returns the tracker's computed percentage.
        return holder.computePercent();
    }

    @Override
    protected void finalize() throws Throwable {
        // Synchronized on the session itself. A successful delete clears the path so it is not
        // deleted again; a delete error is ignored and leaves the path set.
        synchronized (this) {
            if (tempFilePath != null) {
                try {
                    StableUtils.deleteFile(new File(tempFilePath));
                    tempFilePath = null;
                } catch (Exception e) {
                }
            }
        }
    }
}
