package com.fr.report.core.sheet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.Actor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Calculates a template book sheet by sheet into a book of page sheets.
 */
public class WorkBookExecuter {

    private final TemplateWorkBook book;
    private final Map parameters;
    private final Actor actor;

    public WorkBookExecuter(TemplateWorkBook book, Map parameters, Actor actor) {
        this.book = book;
        this.parameters = parameters == null ? new HashMap() : parameters;
        this.actor = actor;
    }

    public Actor getActor() {
        return actor;
    }

    /**
     * Whether the actor shows the book in the analysis (view) mode.
     */
    private boolean isViewMode() {
        return viewMode || actor != null && "view".equals(actor.panelType());
    }

    private boolean viewMode;

    /**
     * Makes the book of the analysis (view) mode whatever the actor.
     */
    public void setViewMode(boolean viewMode) {
        this.viewMode = viewMode;
    }

    public ResultWorkBook execute() {
        boolean view = isViewMode();
        AbstractResWorkBook result = view ? new AnalyRWorkBook(parameters) : new PageRWorkBook(parameters);
        for (Iterator it = book.getTableDataNameIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            result.putTableData(name, book.getTableData(name));
        }
        result.setReportWebAttr(book.getReportWebAttr());
        result.setReportExportAttr(book.getReportExportAttr());
        for (int i = 0; i < book.getReportCount(); i++) {
            TemplateReport tr = book.getTemplateReport(i);
            if (tr instanceof TemplateElementCase) {
                SheetExecuter executer = new SheetExecuter((TemplateElementCase) tr, book, parameters);
                executer.setViewMode(view);
                AbstractResECWorkSheet sheet = executer.executeSheet();
                sheet.setSource((TemplateElementCase) tr, book);
                result.addReport(book.getReportName(i), sheet);
            }
        }
        return result;
    }
}
