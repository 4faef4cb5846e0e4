package com.fr.report.report;

/**
 * A calculated grid sheet shown page by page.
 */
public interface PageECReport extends ResultECReport {
}
