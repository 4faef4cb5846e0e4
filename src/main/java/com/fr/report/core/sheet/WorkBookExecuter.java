package com.fr.report.core.sheet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.core.block.PolyWorkSheetExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.stable.AbstractActor;
import com.fr.stable.Actor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Calculates a template book sheet by sheet into a result book: page sheets, or analysis sheets
 * for the view mode. A mode of its own (write) subclasses it and makes its own book and sheets
 * (createResultBook, executeSheet).
 */
public class WorkBookExecuter {

    private final TemplateWorkBook book;
    private final Map parameters;
    private final Actor actor;
    private boolean viewMode;

    public WorkBookExecuter(TemplateWorkBook book, Map parameters) {
        this(book, parameters, null);
    }

    public WorkBookExecuter(TemplateWorkBook book, Map parameters, Actor actor) {
        this.book = book;
        // A null map becomes an empty one, so getParameters and the sheet executers never get
        // null.
        this.parameters = parameters == null ? new HashMap() : parameters;
        this.actor = actor;
    }

    public Actor getActor() {
        return actor;
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return book;
    }

    public Map getParameters() {
        return parameters;
    }

    /**
     * Whether the book is made for the analysis (view) mode: set so, or the actor's panel is "view".
     */
    protected boolean isViewMode() {
        // && binds tighter than ||, so the flag alone is enough; without an actor only the flag
        // counts.
        return viewMode || actor != null && "view".equals(actor.panelType());
    }

    /**
     * Makes the book of the analysis (view) mode whatever the actor.
     */
    public void setViewMode(boolean viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * The empty result book the sheets are added to.
     */
    protected AbstractResWorkBook createResultBook(Map parameters) {
        // Only this choice of book depends on the mode; the parameters go to the book as given.
        return isViewMode() ? new AnalyRWorkBook(parameters) : new PageRWorkBook(parameters);
    }

    /**
     * Calculates one grid sheet of the template.
     */
    protected ResultReport executeSheet(TemplateElementCase template, Map parameters) {
        SheetExecuter executer = new SheetExecuter(template, book, parameters);
        // The sheet executer gets the same mode, so its cells are calculated for the book made in
        // createResultBook.
        executer.setViewMode(isViewMode());
        AbstractResECWorkSheet sheet = executer.executeSheet();
        // The source is set after the sheet is calculated, on the result it returned.
        sheet.setSource(template, book);
        return sheet;
    }

    /**
     * Calculates one poly (free layout) sheet: block by block, by the actor's sequence executer.
     */
    protected ResultReport executePolySheet(PolyWorkSheet ws, Map parameters) {
        // An AbstractActor picks the poly executer for its mode; any other actor, or none, gets
        // the plain one.
        PolyWorkSheetExecuter executer = actor instanceof AbstractActor
                ? ((AbstractActor) actor).createPolySequenceExecuter(ws, parameters, actor)
                : new PolyWorkSheetExecuter(ws, parameters, actor);
        return executer.execute();
    }

    public ResultWorkBook execute() {
        AbstractResWorkBook result = createResultBook(parameters);
        // The book's table data are handed over by name before any sheet is added.
        for (Iterator it = book.getTableDataNameIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            result.putTableData(name, book.getTableData(name));
        }
        result.setReportWebAttr(book.getReportWebAttr());
        result.setReportExportAttr(book.getReportExportAttr());
        for (int i = 0; i < book.getReportCount(); i++) {
            TemplateReport tr = book.getTemplateReport(i);
            // A sheet that is neither a grid nor a poly sheet is skipped, so the result can hold
            // fewer reports than the template and its indices can differ. For example, with
            // template sheets 0, 1 and 2 where 1 is skipped, template sheet 2 becomes result
            // report 1.
            if (tr instanceof TemplateElementCase) {
                result.addReport(book.getReportName(i), executeSheet((TemplateElementCase) tr, parameters));
            } else if (tr instanceof PolyWorkSheet) {
                result.addReport(book.getReportName(i), executePolySheet((PolyWorkSheet) tr, parameters));
            }
        }
        return result;
    }
}
