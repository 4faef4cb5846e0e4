package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessTask;

/**
 * The ProcessTask rows of the report workflow.
 */
public class ProcessTaskDAO extends AbstractProcessDAO<ProcessTask> {

    private static final ProcessTaskDAO INSTANCE = new ProcessTaskDAO();

    public static ProcessTaskDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE stays the only one; it works on ProcessTask rows.
     */
    private ProcessTaskDAO() {
        super(ProcessTask.class);
    }
}
