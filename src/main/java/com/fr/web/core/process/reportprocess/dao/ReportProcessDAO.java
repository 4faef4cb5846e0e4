package com.fr.web.core.process.reportprocess.dao;

import com.fr.web.core.process.reportprocess.ReportProcess;

/**
 * The ReportProcess rows of the report workflow.
 */
public class ReportProcessDAO extends AbstractProcessDAO<ReportProcess> {

    private static final ReportProcessDAO INSTANCE = new ReportProcessDAO();

    public static ReportProcessDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE stays the only one; it works on ReportProcess rows.
     */
    private ReportProcessDAO() {
        super(ReportProcess.class);
    }
}
