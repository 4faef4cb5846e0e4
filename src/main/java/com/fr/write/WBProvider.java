package com.fr.write;

import com.fr.report.core.A.BoxSheetExecuter;

/**
 * A result sheet of write mode (the "WB" object the write actor makes): it keeps the sheet
 * executer that calculated it, so written cells can be calculated again.
 */
public interface WBProvider {

    /**
     * Kept so written values can be calculated again over it.
     */
    void setSE(BoxSheetExecuter sheetExecuter);
}
