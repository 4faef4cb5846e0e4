package com.fr.report.cell.cellattr.core.group;

/**
 * Groups all rows of the same value into one group, like the grouping mode of FunctionGrouper.
 */
public class MonoGrouper extends FunctionGrouper {

    private static final long serialVersionUID = 1L;

    public MonoGrouper() {
        // Starts in grouping mode; setDivideMode can still change it.
        super(GROUPING_MODE);
    }
}
