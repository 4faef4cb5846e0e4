package com.fr.report.poly;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.report.block.Block;
import com.fr.report.report.TemplateReport;

/**
 * A free-layout (poly) sheet of a template: blocks of cells and chart blocks, each calculated on
 * its own and then laid out keeping the gaps the template has between them.
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

    private transient TemplateWorkBook book;

    public PolyWorkSheet() {
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return book;
    }

    public void setTemplateWorkBook(TemplateWorkBook book) {
        this.book = book;
    }

    public FineBook getBook() {
        return book;
    }

    public TemplateBlock getTemplateBlock(int index) {
        Block b = getBlock(index);
        return b instanceof TemplateBlock ? (TemplateBlock) b : null;
    }

    /**
     * Only template blocks belong to a template sheet.
     */
    protected Block createBlock(String className) {
        Block b = super.createBlock(className);
        return b instanceof TemplateBlock ? b : null;
    }

    /**
     * A copy that belongs to no book until added to one.
     */
    public Object clone() throws CloneNotSupportedException {
        PolyWorkSheet ws = (PolyWorkSheet) super.clone();
        ws.book = null;
        return ws;
    }
}
