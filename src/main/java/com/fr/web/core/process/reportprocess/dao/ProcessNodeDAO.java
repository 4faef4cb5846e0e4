package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ProcessNode;

/**
 * The ProcessNode rows of the report workflow.
 */
public class ProcessNodeDAO extends AbstractProcessDAO<ProcessNode> {

    private static final ProcessNodeDAO INSTANCE = new ProcessNodeDAO();

    public static ProcessNodeDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE stays the only one; it works on ProcessNode rows.
     */
    private ProcessNodeDAO() {
        super(ProcessNode.class);
    }
}
