package com.fr.adhoc.report;

import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.ReportletGenerator;

/**
 * Lazily created singleton; the unsynchronised check could build more than one instance under
 * concurrent first calls.
 */
public class AdhocReportletGenerator implements ReportletGenerator {
	private static AdhocReportletGenerator instance = null;

	public static AdhocReportletGenerator getInstance() {
		if (instance == null) {
			instance = new AdhocReportletGenerator();
		}
		return instance;
	}

	private AdhocReportletGenerator() {

	}

	/**
	 * Matches the name case-insensitively; for any other name it returns null.
	 */
	public Reportlet generate(String name) {
		if ("adhocreport".equalsIgnoreCase(name)) {
			return new ADHOCReportlet();
		} else {
			return null;
		}

	}

}
