package com.fr.report.worksheet;

import com.fr.report.report.Report;

/**
 * A sheet whose cells can be calculated again in the browser (write mode): the cell writers ask
 * it for its settings.
 */
public interface CalculatableReport extends Report {
}
