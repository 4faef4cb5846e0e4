package com.fr.report.core.engine;

import java.io.Serializable;

/**
 * Names a sheet of a book by its index (and a cell writer's sheet in the browser).
 */
public class ReportKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int reportIndex;

    public ReportKey(int reportIndex) {
        this.reportIndex = reportIndex;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    /**
     * Equal by index alone: a key of a subclass (the key package's ReportKey) equals an engine key
     * with the same index.
     */
    public boolean equals(Object obj) {
        return obj instanceof ReportKey && ((ReportKey) obj).reportIndex == reportIndex;
    }

    public int hashCode() {
        // The index itself, which agrees with equals.
        return reportIndex;
    }

    public String toString() {
        return "ReportKey[" + reportIndex + "]";
    }
}
