package com.fr.report.core.page.result;

import com.fr.report.report.PageECReport;

/**
 * A paged calculated sheet too large for one export file: exports write it as several files (zipped).
 */
public interface MultiFilePageReport extends PageECReport {
}
