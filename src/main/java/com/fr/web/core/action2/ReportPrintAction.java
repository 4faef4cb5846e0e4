package com.fr.web.core.action2;

/**
 * Printing from the analysis view (op fr_view, cmd print): the session's book in pages as print XML,
 * as the page view prints.
 */
public class ReportPrintAction extends PrintAction {
}
