package com.fr.report.stable;

import com.fr.base.PaperSize;

/**
 * Constants of reports: the named paper sizes offered when setting up a page.
 */
public class ReportConstants {

    /**
     * {name, PaperSize} of each predefined paper, as the page setup dialog names them.
     */
    public static final Object[][] PaperSizeNameSizeArray = {
            {"Letter", PaperSize.PAPERSIZE_LETTER},
            {"Half Letter", PaperSize.PAPERSIZE_HALFLETTER},
            {"Legal", PaperSize.PAPERSIZE_LEGAL},
            {"Tabloid", PaperSize.PAPERSIZE_TABLOID},
            {"Ledger", PaperSize.PAPERSIZE_LEDGER},
            {"Note", PaperSize.PAPERSIZE_NOTE},
            {"A3", PaperSize.PAPERSIZE_A3},
            {"A4", PaperSize.PAPERSIZE_A4},
            {"A5", PaperSize.PAPERSIZE_A5},
            {"A6", PaperSize.PAPERSIZE_A6},
            {"B4", PaperSize.PAPERSIZE_B4},
            {"B5 (JIS)", PaperSize.PAPERSIZE_B5_JIS},
    };

    private ReportConstants() {
    }
}
