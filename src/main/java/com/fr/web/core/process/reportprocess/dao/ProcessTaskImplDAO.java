package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

/**
 * The ProcessTaskImpl rows of the report workflow.
 */
public class ProcessTaskImplDAO extends AbstractProcessDAO<ProcessTaskImpl> {

    private static final ProcessTaskImplDAO INSTANCE = new ProcessTaskImplDAO();

    public static ProcessTaskImplDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE stays the only one; it works on ProcessTaskImpl rows.
     */
    private ProcessTaskImplDAO() {
        super(ProcessTaskImpl.class);
    }
}
