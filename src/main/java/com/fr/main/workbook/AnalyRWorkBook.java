package com.fr.main.workbook;

import com.fr.report.report.AnalyReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Map;

/**
 * A calculated book in analysis (view) mode: its sheets are analysis sheets. Written and read back
 * as &lt;WorkBook&gt; with a &lt;Report name=""&gt; element per sheet.
 */
public class AnalyRWorkBook extends AbstractResWorkBook implements AnalyWorkBook {

    private static final long serialVersionUID = 1L;

    public AnalyRWorkBook() {
        super();
    }

    public AnalyRWorkBook(Map executeParameters) {
        super(executeParameters);
    }

    public AnalyReport getAnalyReport(int index) {
        // Null when the sheet at the index is not an analysis sheet.
        ResultReport r = getResultReport(index);
        return r instanceof AnalyReport ? (AnalyReport) r : null;
    }

    public String openTag() {
        return "WorkBook";
    }

    public void mainContentWriteXML(XMLPrintWriter writer) {
        // Table data is written before the sheets. Each sheet becomes a Report element carrying
        // its name and class name, in index order.
        writeTableDataMap(writer);
        for (int i = 0; i < getReportCount(); i++) {
            ResultReport r = getResultReport(i);
            // The class attribute is written, but readXML ignores it and always builds an
            // AnalysisRWorkSheet.
            writer.startTAG("Report").attr("name", getReportName(i)).attr("class", r.getClass().getName());
            r.writeXML(writer);
            writer.end();
        }
    }

    public void readStream(InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.create(in);
        // A null reader leaves the book unchanged.
        if (reader != null) {
            reader.readXMLObject(this);
        }
    }

    public void readXML(XMLableReader reader) {
        // The parent reads first. Only Report child tags are handled here.
        super.readXML(reader);
        if (reader.isChildNode() && "Report".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            final AnalysisRWorkSheet sheet = new AnalysisRWorkSheet();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    sheet.readXML(r);
                }
            });
            // Sheets are appended in document order, after the ones the book already has. The name
            // is null when the attribute is missing.
            addReport(name, sheet);
        }
    }
}
