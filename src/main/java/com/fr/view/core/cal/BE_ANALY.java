package com.fr.view.core.cal;

import com.fr.report.core.A.CopyBox;

/**
 * One box of a template cell's box set in the analysis mode: it keeps its index in the set.
 */
public class BE_ANALY implements CopyBox {

    /**
     * 0 until setBebIndex is called.
     */
    private int bebIndex;

    public int getBebIndex() {
        return bebIndex;
    }

    public void setBebIndex(int bebIndex) {
        this.bebIndex = bebIndex;
    }
}
