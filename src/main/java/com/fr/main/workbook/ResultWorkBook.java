package com.fr.main.workbook;

import com.fr.main.FineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.report.ResultReport;

import java.util.List;

/**
 * A calculated book: its sheets are result sheets.
 */
public interface ResultWorkBook extends FineBook {

    /**
     * The calculated sheet at the index, counted from 0 like the write loops.
     */
    ResultReport getResultReport(int index);

    /**
     * The pages of all sheets, sheet after sheet; sheet i is cut to the i-th paper of the list (its
     * own paper when the list has none for it).
     */
    PageSetChainProvider generateReportPageSet(List paperSettingList);

    void removeReport(int index);
}
