package com.fr.report.core.page.result;

import com.fr.report.report.ResultECReport;

/**
 * A calculated sheet too large for one export file: exports write it as several files (zipped).
 */
public interface MultiFileResultReport extends ResultECReport {
}
