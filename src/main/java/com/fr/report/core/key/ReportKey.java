package com.fr.report.core.key;

/**
 * The sheet key under the name the cell writers use; the same as the engine's ReportKey.
 */
public class ReportKey extends com.fr.report.core.engine.ReportKey {

    private static final long serialVersionUID = 1L;

    /**
     * Equal to an engine key of the same index, since equals is inherited.
     */
    public ReportKey(int reportIndex) {
        super(reportIndex);
    }
}
