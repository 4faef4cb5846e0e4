package com.fr.main;

import com.fr.base.Parameter;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * A template book: sheets of template cells, data sets and parameters. Executing it with parameter
 * values gives a calculated (result) book.
 */
public interface TemplateWorkBook extends FineBook {

    /**
     * Calculates the book for the actor (page, write, view...) with the parameter values.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor);

    WriteWorkBook execute4Write(Map parameterMap);

    FormWorkBook execute4Form(Map parameterMap);

    AnalyWorkBook execute4Analysis(Map parameterMap);

    AnalyWorkBook execute4Edit(Map parameterMap);

    ReportParameterAttr getReportParameterAttr();

    void setReportParameterAttr(ReportParameterAttr parameterAttr);

    void addReport(TemplateReport report);

    /**
     * The name is what getReportName then gives for the sheet's index.
     */
    void addReport(String reportName, TemplateReport report);

    ECReport getElementCaseReport(int index);

    /**
     * Unlike getElementCaseReport, gives the sheet as the WorkSheet type.
     */
    WorkSheet getTemplateElementCaseReport(int index);

    TemplateReport getTemplateReport(int index);

    int getReportIndex(TemplateReport report);

    void removeReport(String reportName);

    void removeReport(int index);

    void removeReports();

    /**
     * Replaces the sheet at the index and keeps the name it had.
     */
    void setReport(int index, TemplateReport report);

    void setReport(int index, String reportName, TemplateReport report);

    /**
     * Renames only; the sheet keeps its index.
     */
    void setReportName(int index, String reportName);

    /**
     * A calculator holding the parameter values, the book's data sets and its parameters' defaults.
     */
    Calculator prepare4Recalculate(Map parameterMap);

    /**
     * Calculates the book's formulas that don't depend on cells (parameters' default formulas) with the calculator.
     */
    void recalculate(Calculator calculator);

    /**
     * Puts the defaults of the book's parameters into the map where it has no value yet.
     */
    void apply4Parameters(Map parameterMap);

    /**
     * The book's parameters with their defaults.
     */
    Parameter[] getParameters();
}
