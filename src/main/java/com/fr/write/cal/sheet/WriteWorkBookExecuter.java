package com.fr.write.cal.sheet;

import com.fr.base.io.IOFile;
import com.fr.main.TemplateWorkBook;
import com.fr.write.main.WriteRWorkBook;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.report.core.A.BoxSheetExecuter;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.AbstractActor;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.WriteActor;
import com.fr.write.cal.WB;

import java.util.Map;

/**
 * Calculates a template book for write mode: a write book (WriteRWorkBook) of write sheets (WB),
 * each keeping the sheet executer that calculated it, so written values can be calculated again.
 */
public class WriteWorkBookExecuter extends com.fr.report.core.sheet.WorkBookExecuter {

    public WriteWorkBookExecuter(TemplateWorkBook book, Map parameters) {
        super(book, parameters, writeActor());
    }

    /**
     * A missing actor, or one that is not an AbstractActor, is replaced by a WriteActor, since
     * createResultBook and setActor cast it to AbstractActor.
     */
    private static Actor writeActor() {
        Actor actor = ActorFactory.getActor("write");
        return actor instanceof AbstractActor ? actor : new WriteActor();
    }

    protected AbstractResWorkBook createResultBook(Map parameters) {
        AbstractResWorkBook book = (AbstractResWorkBook) ((AbstractActor) getActor()).createResultBook(parameters);
        // The XML version is copied only for a write book made from an IOFile template.
        if (book instanceof WriteRWorkBook && getTemplateWorkBook() instanceof IOFile) {
            ((WriteRWorkBook) book).setXmlVersion(((IOFile) getTemplateWorkBook()).getXmlVersion());
        }
        return book;
    }

    protected ResultReport executeSheet(TemplateElementCase template, Map parameters) {
        // Other templates are calculated the common way, with no BoxSheetExecuter made here.
        if (!(template instanceof WorkSheet)) {
            return super.executeSheet(template, parameters);
        }
        WorkSheet ws = (WorkSheet) template;
        BoxSheetExecuter h = new BoxSheetExecuter(ws, parameters) {
            protected AbstractResECWorkSheet newResultSheet() {
                AbstractResECWorkSheet s = super.newResultSheet();
                if (s instanceof WB) {
                    return s;
                }
                // the write module did not register its sheet ("WB"): a write sheet all the same
                WB wb = new WB();
                wb.setSE(this);
                return wb;
            }
        };
        h.setActor((AbstractActor) getActor());
        AbstractResECWorkSheet sheet = h.executeSheet();
        sheet.setSource(template, getTemplateWorkBook());
        // Without the write settings checkVerifiers finds no verifiers on the sheet.
        if (sheet instanceof WB) {
            ((WB) sheet).setReportWriteAttr(ws.getReportWriteAttr());
        }
        return sheet;
    }
}
