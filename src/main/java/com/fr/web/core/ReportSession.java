package com.fr.web.core;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * A session that shows a report: its template, its computed sheets and the links its page needs.
 */
public interface ReportSession {

    String getSessionID();

    String getWebTitle();

    /**
     * The template, or the computed book when there is no template.
     */
    FineBook getContextBook();

    TemplateWorkBook getWorkBookDefine();

    /**
     * Gives the count of sheets; getReportName and getReport2Show take an index among them.
     */
    int getReportCount();

    String getReportName(int reportIndex);

    /**
     * The computed sheet of that index.
     */
    ResultReport getReport2Show(int reportIndex);

    /**
     * How the report is shown (page, write, view...).
     */
    Actor getActor();

    /**
     * The stylesheet links the template imports, rendered with the parameters.
     */
    String getCssLinks(Map parameter);

    /**
     * The script links the template imports, rendered with the parameters.
     */
    String getJsLinks(Map parameter);
}
