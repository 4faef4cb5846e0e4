package com.fr.report.report;

import com.fr.main.TemplateWorkBook;

/**
 * A sheet of a template book; it is calculated into a result sheet.
 */
public interface TemplateReport extends Report {

    /**
     * The book the sheet belongs to; null before it is added to one.
     */
    TemplateWorkBook getTemplateWorkBook();

    void setTemplateWorkBook(TemplateWorkBook book);
}
